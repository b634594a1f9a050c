// Stand-in for the BPMN engine fork that the converter is written against (see README).
package org.flowable.bpmn.model;

public class StartEvent extends FlowNode {
}
