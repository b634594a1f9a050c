// Stand-in for the BPMN engine fork that the converter is written against (see README).
package org.flowable.bpmn;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.EndEvent;
import org.flowable.bpmn.model.ExclusiveGateway;
import org.flowable.bpmn.model.FlowElement;
import org.flowable.bpmn.model.FlowNode;
import org.flowable.bpmn.model.Process;
import org.flowable.bpmn.model.SequenceFlow;
import org.flowable.bpmn.model.StartEvent;

/**
 * Lays each process out left to right: a node's column is its longest distance from a node that
 * no flow enters, and every way out of a node but the first starts a row of its own.
 */
public class BpmnAutoLayout {
    private static final double CELL_WIDTH = 150;
    private static final double CELL_HEIGHT = 120;
    private static final double[] EVENT_SIZE = {30, 30};
    private static final double[] GATEWAY_SIZE = {40, 40};
    private static final double[] TASK_SIZE = {100, 80};

    private final BpmnModel bpmnModel;

    public BpmnAutoLayout(BpmnModel bpmnModel) {
        this.bpmnModel = bpmnModel;
    }

    public void execute() {
        bpmnModel.getProcesses().forEach(this::layout);
    }

    /**
     * This stub places nodes on its own fixed grid and stores the result as plain arrays in the
     * model's shapes and edges maps, unlike Flowable's BpmnAutoLayout, which runs a JGraphX
     * hierarchical layout and records GraphicInfo objects in the model's location maps.
     */
    private void layout(Process process) {
        List<FlowNode> nodes = new ArrayList<>();
        List<SequenceFlow> flows = new ArrayList<>();
        for (FlowElement element : process.getFlowElements()) {
            if (element instanceof FlowNode) {
                nodes.add((FlowNode) element);
            } else if (element instanceof SequenceFlow) {
                flows.add((SequenceFlow) element);
            }
        }

        Map<String, Integer> columns = new HashMap<>();
        nodes.forEach(node -> columns.put(node.getId(), 0));
        for (int pass = 0; pass < nodes.size(); pass++) {
            for (SequenceFlow flow : flows) {
                Integer source = columns.get(flow.getSourceRef());
                Integer target = columns.get(flow.getTargetRef());
                if (source != null && target != null && target <= source) {
                    columns.put(flow.getTargetRef(), source + 1);
                }
            }
        }

        Map<String, Integer> rows = new HashMap<>();
        Set<String> targets = flows.stream().map(SequenceFlow::getTargetRef).collect(Collectors.toSet());
        Deque<String> queue = new ArrayDeque<>();
        int lastRow = -1;
        for (FlowNode node : nodes) {
            if (!targets.contains(node.getId())) {
                rows.put(node.getId(), ++lastRow);
                queue.add(node.getId());
            }
        }
        while (!queue.isEmpty()) {
            String id = queue.poll();
            boolean first = true;
            for (SequenceFlow flow : flows) {
                String target = flow.getTargetRef();
                if (id.equals(flow.getSourceRef()) && columns.containsKey(target) && !rows.containsKey(target)) {
                    rows.put(target, first ? rows.get(id) : ++lastRow);
                    first = false;
                    queue.add(target);
                }
            }
        }

        for (FlowNode node : nodes) {
            double[] size = node instanceof StartEvent || node instanceof EndEvent ? EVENT_SIZE
                : node instanceof ExclusiveGateway ? GATEWAY_SIZE : TASK_SIZE;
            double centerX = CELL_WIDTH * (columns.get(node.getId()) + 0.5);
            double centerY = CELL_HEIGHT * (rows.getOrDefault(node.getId(), 0) + 0.5);
            bpmnModel.getShapes().put(node.getId(),
                new double[]{centerX - size[0] / 2, centerY - size[1] / 2, size[0], size[1]});
        }
        for (SequenceFlow flow : flows) {
            double[] source = bpmnModel.getShapes().get(flow.getSourceRef());
            double[] target = bpmnModel.getShapes().get(flow.getTargetRef());
            if (source != null && target != null) {
                bpmnModel.getEdges().put(flow.getId(), Arrays.asList(
                    new double[]{source[0] + source[2], source[1] + source[3] / 2},
                    new double[]{target[0], target[1] + target[3] / 2}));
            }
        }
    }
}
