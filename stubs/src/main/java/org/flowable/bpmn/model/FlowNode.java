// Stand-in for the BPMN engine fork that the converter is written against (see README).
package org.flowable.bpmn.model;

import java.util.ArrayList;
import java.util.List;

public abstract class FlowNode extends FlowElement {
    private final List<SequenceFlow> incomingFlows = new ArrayList<>();
    private final List<SequenceFlow> outgoingFlows = new ArrayList<>();

    public List<SequenceFlow> getIncomingFlows() {
        return incomingFlows;
    }

    public List<SequenceFlow> getOutgoingFlows() {
        return outgoingFlows;
    }
}
