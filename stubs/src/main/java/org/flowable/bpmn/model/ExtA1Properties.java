// Stand-in for the BPMN engine fork that the converter is written against (see README).
package org.flowable.bpmn.model;

public class ExtA1Properties {
    private String description;

    public void setDescription(String description) {
        this.description = description;
    }
}
