// Stand-in for the BPMN engine fork that the converter is written against (see README).
package org.flowable.bpmn.model;

import java.util.ArrayList;
import java.util.List;

public class Process {
    private String id;
    private final List<FlowElement> flowElements = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The elements in the order they were added. */
    public List<FlowElement> getFlowElements() {
        return flowElements;
    }

    public void addFlowElement(FlowElement element) {
        flowElements.add(element);
    }

    public FlowElement getFlowElement(String id) {
        for (FlowElement element : flowElements) {
            if (element.getId() != null && element.getId().equals(id)) {
                return element;
            }
        }
        return null;
    }

    /** This process has no sub-processes, so the search is the same either way. */
    public FlowElement getFlowElement(String id, boolean searchRecursive) {
        return getFlowElement(id);
    }
}
