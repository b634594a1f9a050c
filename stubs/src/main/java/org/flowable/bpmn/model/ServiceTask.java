// Stand-in for the BPMN engine fork that the converter is written against (see README).
package org.flowable.bpmn.model;

public class ServiceTask extends FlowNode {
    private String implementationType;
    private String implementation;

    public String getImplementationType() {
        return implementationType;
    }

    public void setImplementationType(String implementationType) {
        this.implementationType = implementationType;
    }

    public String getImplementation() {
        return implementation;
    }

    public void setImplementation(String implementation) {
        this.implementation = implementation;
    }
}
