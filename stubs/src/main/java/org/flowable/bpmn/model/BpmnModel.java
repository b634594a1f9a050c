// Stand-in for the BPMN engine fork that the converter is written against (see README).
package org.flowable.bpmn.model;

import com.a1bpm.model.ExtA1Attribute;
import com.a1bpm.model.ExtA1GlobalForm;
import com.a1bpm.model.ExtA1UserProperty;
import com.a1bpm.model.ExtA1UserRule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BpmnModel {
    private final List<Process> processes = new ArrayList<>();
    private String targetNamespace;
    private final List<ExtA1GlobalForm> globalForms = new ArrayList<>();
    private final List<ExtA1UserProperty> userProperties = new ArrayList<>();
    private final List<ExtA1Properties> properties = new ArrayList<>();
    private final List<ExtA1Attribute> attributes = new ArrayList<>();
    private final List<ExtA1Button> buttons = new ArrayList<>();
    private final List<ExtA1UserRule> userRules = new ArrayList<>();
    /** Bounds of each flow node by id: x, y, width, height. */
    private final Map<String, double[]> shapes = new LinkedHashMap<>();
    /** Waypoints of each sequence flow by id, each an x and a y. */
    private final Map<String, List<double[]>> edges = new LinkedHashMap<>();

    public List<Process> getProcesses() {
        return processes;
    }

    public void addProcess(Process process) {
        processes.add(process);
    }

    public String getTargetNamespace() {
        return targetNamespace;
    }

    public void setTargetNamespace(String targetNamespace) {
        this.targetNamespace = targetNamespace;
    }

    public void addExtA1GlobalForm(List<ExtA1GlobalForm> globalForms) {
        this.globalForms.addAll(globalForms);
    }

    public void addExtA1UserProperty(ExtA1UserProperty userProperty) {
        userProperties.add(userProperty);
    }

    public void addExtA1Properties(ExtA1Properties extA1Properties) {
        properties.add(extA1Properties);
    }

    public void addExtA1Attribute(ExtA1Attribute attribute) {
        attributes.add(attribute);
    }

    public void addExtA1Buttons(ExtA1Button button) {
        buttons.add(button);
    }

    public void addExtA1UserRule(ExtA1UserRule userRule) {
        userRules.add(userRule);
    }

    /** Every extension object, grouped by kind. */
    public List<Object> getExtensions() {
        List<Object> all = new ArrayList<>(globalForms);
        all.addAll(userProperties);
        all.addAll(properties);
        all.addAll(attributes);
        all.addAll(buttons);
        all.addAll(userRules);
        return all;
    }

    /**
     * Layout is kept here as plain double arrays keyed by element id, unlike Flowable's BpmnModel,
     * which keeps GraphicInfo objects in its location and flow location maps.
     */
    public Map<String, double[]> getShapes() {
        return shapes;
    }

    public Map<String, List<double[]>> getEdges() {
        return edges;
    }
}
