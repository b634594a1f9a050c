// Stand-in for the BPMN engine fork that the converter is written against (see README).
package org.flowable.bpmn.model;

public class SequenceFlow extends FlowElement {
    private String sourceRef;
    private String targetRef;
    private String conditionExpression;

    public String getSourceRef() {
        return sourceRef;
    }

    public void setSourceRef(String sourceRef) {
        this.sourceRef = sourceRef;
    }

    public String getTargetRef() {
        return targetRef;
    }

    public void setTargetRef(String targetRef) {
        this.targetRef = targetRef;
    }

    public String getConditionExpression() {
        return conditionExpression;
    }

    public void setConditionExpression(String conditionExpression) {
        this.conditionExpression = conditionExpression;
    }
}
