// Stand-in for the BPMN engine fork that the converter is written against (see README).
package org.flowable.bpmn.converter;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.FlowElement;
import org.flowable.bpmn.model.FlowNode;
import org.flowable.bpmn.model.Process;
import org.flowable.bpmn.model.SequenceFlow;
import org.flowable.bpmn.model.ServiceTask;

/**
 * Writes a BpmnModel as BPMN 2.0 XML: the extension objects, the processes, then their diagrams.
 */
public class BpmnXMLExtendConverter {
    private static final String BPMN = "http://www.omg.org/spec/BPMN/20100524/MODEL";
    private static final String BPMNDI = "http://www.omg.org/spec/BPMN/20100524/DI";
    private static final String DC = "http://www.omg.org/spec/DD/20100524/DC";
    private static final String DI = "http://www.omg.org/spec/DD/20100524/DI";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String FLOWABLE = "http://flowable.org/bpmn";
    /** The stand-in's own namespace for the extension objects. */
    private static final String EXT_A1 = "urn:extA1";

    public byte[] convertToXML(BpmnModel model) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
            xml.writeStartDocument("UTF-8", "1.0");
            xml.writeStartElement("definitions");
            xml.writeDefaultNamespace(BPMN);
            xml.writeNamespace("xsi", XSI);
            xml.writeNamespace("flowable", FLOWABLE);
            xml.writeNamespace("bpmndi", BPMNDI);
            xml.writeNamespace("dc", DC);
            xml.writeNamespace("di", DI);
            xml.writeNamespace("extA1", EXT_A1);
            attribute(xml, "targetNamespace", model.getTargetNamespace());
            for (Object extension : model.getExtensions()) {
                xml.writeEmptyElement("extA1", extension.getClass().getSimpleName().substring("ExtA1".length()), EXT_A1);
                for (Field field : extension.getClass().getDeclaredFields()) {
                    field.setAccessible(true);
                    attribute(xml, field.getName(), field.get(extension));
                }
            }
            for (Process process : model.getProcesses()) {
                xml.writeStartElement("process");
                attribute(xml, "id", process.getId());
                for (FlowElement element : process.getFlowElements()) {
                    writeElement(xml, element);
                }
                xml.writeEndElement();
            }
            for (Process process : model.getProcesses()) {
                writeDiagram(xml, model, process);
            }
            xml.writeEndElement();
            xml.writeEndDocument();
            xml.close();
        } catch (XMLStreamException | IllegalAccessException e) {
            throw new IllegalStateException("Could not write the BPMN XML", e);
        }
        return out.toByteArray();
    }

    private void writeElement(XMLStreamWriter xml, FlowElement element) throws XMLStreamException {
        String kind = element.getClass().getSimpleName();
        xml.writeStartElement(Character.toLowerCase(kind.charAt(0)) + kind.substring(1));
        attribute(xml, "id", element.getId());
        attribute(xml, "name", element.getName());
        if (element instanceof ServiceTask) {
            ServiceTask serviceTask = (ServiceTask) element;
            if ("delegateExpression".equals(serviceTask.getImplementationType())) {
                xml.writeAttribute("flowable", FLOWABLE, "delegateExpression", serviceTask.getImplementation());
            }
        }
        if (element instanceof SequenceFlow) {
            SequenceFlow flow = (SequenceFlow) element;
            attribute(xml, "sourceRef", flow.getSourceRef());
            attribute(xml, "targetRef", flow.getTargetRef());
            if (flow.getConditionExpression() != null) {
                xml.writeStartElement("conditionExpression");
                xml.writeAttribute("xsi", XSI, "type", "tFormalExpression");
                xml.writeCData(flow.getConditionExpression());
                xml.writeEndElement();
            }
        }
        xml.writeEndElement();
    }

    private void writeDiagram(XMLStreamWriter xml, BpmnModel model, Process process) throws XMLStreamException {
        xml.writeStartElement("bpmndi", "BPMNDiagram", BPMNDI);
        attribute(xml, "id", "BPMNDiagram_" + process.getId());
        xml.writeStartElement("bpmndi", "BPMNPlane", BPMNDI);
        attribute(xml, "id", "BPMNPlane_" + process.getId());
        attribute(xml, "bpmnElement", process.getId());
        for (FlowElement element : process.getFlowElements()) {
            double[] bounds = model.getShapes().get(element.getId());
            List<double[]> waypoints = model.getEdges().get(element.getId());
            if (element instanceof FlowNode && bounds != null) {
                xml.writeStartElement("bpmndi", "BPMNShape", BPMNDI);
                attribute(xml, "id", "BPMNShape_" + element.getId());
                attribute(xml, "bpmnElement", element.getId());
                xml.writeEmptyElement("dc", "Bounds", DC);
                attribute(xml, "x", bounds[0]);
                attribute(xml, "y", bounds[1]);
                attribute(xml, "width", bounds[2]);
                attribute(xml, "height", bounds[3]);
                xml.writeEndElement();
            } else if (element instanceof SequenceFlow && waypoints != null) {
                xml.writeStartElement("bpmndi", "BPMNEdge", BPMNDI);
                attribute(xml, "id", "BPMNEdge_" + element.getId());
                attribute(xml, "bpmnElement", element.getId());
                for (double[] point : waypoints) {
                    xml.writeEmptyElement("di", "waypoint", DI);
                    attribute(xml, "x", point[0]);
                    attribute(xml, "y", point[1]);
                }
                xml.writeEndElement();
            }
        }
        xml.writeEndElement();
        xml.writeEndElement();
    }

    private void attribute(XMLStreamWriter xml, String name, Object value) throws XMLStreamException {
        if (value != null) {
            xml.writeAttribute(name, String.valueOf(value));
        }
    }
}
