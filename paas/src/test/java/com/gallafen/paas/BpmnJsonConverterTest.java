/*
 * Exercises the conversion of designer JSON into BPMN XML. Most tests pass JSON through
 * BpmnJsonConverter.conver, parse the returned XML with a namespace-aware DOM parser, and compare
 * element attributes, flow conditions and diagram shapes. Others call convertToBpmnModel,
 * getFlowUserHandler or converConditionList directly. The helpers at the bottom do the shared
 * work: route1 loads the sample flow from the classpath, conver wraps a bare nodeConfig in a
 * minimal request, and elements, attributes and condition turn the DOM into strings. Lists are
 * compared as strings in document order, so output order is checked as well as content.
 */
package com.gallafen.paas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.gallafen.paas.model.BaseElement;
import com.gallafen.paas.model.Process;
import com.gallafen.paas.model.UserInfo;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

class BpmnJsonConverterTest {

  private static final ObjectMapper MAPPER = new ObjectMapper();

  @Test
  void mainPrintsTheXmlOfRoute1() throws Exception {
    // The real stream is kept so that the finally block can put it back; without that, a failure
    // inside main would leave System.out captured for every later test in the same JVM.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Autoflush and UTF-8 match the later toString("UTF-8"), so any non-ASCII text in the printed
    // XML decodes unchanged from the byte buffer.
    System.setOut(new PrintStream(printed, true, "UTF-8"));
    try {
      BpmnJsonConverter.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    // main is expected to print one XML document for route1 whose process id is aa.
    Document document = parse(printed.toString("UTF-8"));
    assertEquals("aa", elements(document, "process").get(0).getAttribute("id"));
  }

  @Test
  void converWritesTheFlowOfRoute1() throws Exception {
    // The process id leave and the namespace hr are checked below; askforleave is the form key
    // that the next test finds on GlobalForm.
    Document document = parse(BpmnJsonConverter.conver(route1(), "leave", "askforleave", "hr")
      .getXml());
    assertEquals("hr", document.getDocumentElement().getAttribute("targetNamespace"));
    assertEquals("leave", elements(document, "process").get(0).getAttribute("id"));
    assertEquals("[start01]", ids(document, "startEvent"));
    assertEquals("[approver01, approver02]", ids(document, "userTask"));
    assertEquals("[route01]", ids(document, "exclusiveGateway"));
    // The delegate expression is an attribute in the Flowable namespace, not the element's own, so
    // it is read with getAttributeNS.
    assertEquals("#{customServiceTaskV4}", elements(document, "serviceTask").get(0)
      .getAttributeNS("http://flowable.org/bpmn", "delegateExpression"));
    // The two branches out of route01 carry complementary tests on input_days, > '3' and <= '3',
    // with the value quoted as for input_1 in the condition list test. The flow from approver02
    // has no condition, so its text is empty.
    assertEquals("${  input_days>'3'  } ", condition(document, "route01", "approver02"));
    assertEquals("", condition(document, "approver02", "service01"));
    assertEquals("${  input_days<='3'  } ", condition(document, "route01", "service01"));
    // Five shapes match the five nodes found above, and every sequence flow must have exactly one
    // edge.
    assertEquals(5, elements(document, "BPMNShape").size());
    assertEquals(elements(document, "sequenceFlow").size(), elements(document, "BPMNEdge").size());
  }

  @Test
  void converWritesTheExtensionElementsOfRoute1() throws Exception {
    Document document = parse(BpmnJsonConverter.conver(route1(), "aa", "askforleave", "a")
      .getXml());
    // The expected strings pin down document order as well as content, so changing the order in
    // which the converter adds extension objects fails these checks even when the same objects are
    // written.
    assertEquals("[askforleave]", attributes(document, "GlobalForm", "formKey"));
    assertEquals("[approver01:1, approver02:2]",
      attributes(document, "UserProperty", "nodeId", "window"));
    assertEquals(7, elements(document, "Properties").size());
    assertEquals("[approver02:agree, approver01:agree, approver01:reject]",
      attributes(document, "Button", "nodeId", "alias"));
    // UserRules come from the last node back to the first; approver01 is ruled by the deptManager
    // role, and the two later nodes by single users.
    assertEquals("[service01:users:u003, approver02:users:u002, approver01:role:deptManager]",
      attributes(document, "UserRule", "nodeId", "pluginType", "specId"));
    assertEquals("[approver01:2:u001]", attributes(document, "Attribute", "nodeId", "flag", "val"));
  }

  @Test
  void converReturnsTheFormFieldsWithFieldNameBeforeKey() throws Exception {
    // Each field is reduced to nodeId:key:write. The order is asserted: start01's two writable
    // fields come first, then approver01's read-only input_days.
    List<String> fields = BpmnJsonConverter.conver(route1(), "aa", "askforleave", "a")
      .getFormFields().stream()
      .map(field -> field.getNodeId() + ":" + field.getKey() + ":" + field.isWrite())
      .collect(Collectors.toList());
    assertEquals("[start01:input_days:true, start01:leaveKind:true, approver01:input_days:false]",
      fields.toString());
  }

  @Test
  void convertToBpmnModelReadsRoute1IntoTheModel() throws Exception {
    // Only the JSON mapping is checked here, since no XML is written.
    Process process = new BpmnJsonConverter().convertToBpmnModel(MAPPER.readTree(route1()));
    assertEquals("askforleave", process.getTableId());
    assertEquals("v1", process.getWorkFlowVersionId());
    assertEquals(3, process.getDirectorMaxLevel());
    assertEquals("请假流程", process.getWorkFlowDef().getName());
    assertEquals("dep01", process.getFlowPermission().get(0).getTargetId());
    // nodeConfig is a chain through childNode: start01, approver01, then route01. A route's own
    // childNode is the node after the whole route, here service01, while its branches hang under
    // conditionNodes, each with its own childNode.
    BaseElement route = process.getNodeConfig().getChildNode().getChildNode();
    assertEquals("route01", route.getId());
    assertEquals("service01", route.getChildNode().getId());
    assertEquals("condition01", route.getConditionNodes().get(0).getId());
    assertEquals("approver02", route.getConditionNodes().get(0).getChildNode().getId());
    assertEquals("condition02", route.getConditionNodes().get(1).getId());
  }

  @Test
  void getFlowUserHandlerReadsTheNodeUserList() throws Exception {
    // The JSON pointer takes three childNode steps from nodeConfig and lands on service01, the
    // node whose UserRule names u003.
    JsonNode service = MAPPER.readTree(route1()).at("/nodeConfig/childNode/childNode/childNode");
    UserInfo user = BpmnJsonConverterUtil.getFlowUserHandler(service).get(0);
    assertEquals("u003:张三:zhangsan", user.getTargetId() + ":" + user.getName() + ":"
      + user.getCode());
  }

  @Test
  void converGivesNullWithoutNodeConfigAndThrowsForBadJson() {
    // A request without nodeConfig yields null rather than a result with empty XML. Unparseable
    // JSON surfaces as UncheckedIOException, which is unchecked, so callers are not forced to
    // catch IOException.
    assertNull(BpmnJsonConverter.conver("{\"tableId\": \"t1\", \"flowPermission\": []}", "aa",
      "askforleave", "a"));
    assertThrows(UncheckedIOException.class,
      () -> BpmnJsonConverter.conver("{\"tableId\": ", "aa", "askforleave", "a"));
  }

  @Test
  void converConditionListQuotesFormFieldValuesOnly() throws Exception {
    // Values are quoted only for conditions carrying one of these name prefixes, so days, which
    // has none, keeps its 3 bare. The first entry's operateCode stays in the output, giving "${ or
    // ...".
    JsonNode branch = MAPPER.readTree("""
      {"conditionList": [[
        {"operateCode": "or", "condition": "input_1", "optType": "==", "value": "a"},
        {"operateCode": "and", "condition": "textarea_2", "optType": "==", "value": "b"},
        {"operateCode": "and", "condition": "radio_3", "optType": "==", "value": "c"},
        {"operateCode": "and", "condition": "select_4", "optType": "==", "value": "d"},
        {"operateCode": "and", "condition": "checkbox_5", "optType": "==", "value": "e"},
        {"operateCode": "and", "condition": "date_6", "optType": ">", "value": "2026-01-01"},
        {"operateCode": "and", "condition": "table_7", "optType": "==", "value": "f"},
        {"operateCode": "or", "condition": "days", "optType": ">", "value": "3"}
      ]]}""");
    assertEquals("${ or input_1=='a' and textarea_2=='b' and radio_3=='c' and select_4=='d' "
        + "and checkbox_5=='e' and date_6>'2026-01-01' and table_7=='f' or days>3  } ",
      BpmnJsonConverterUtil.converConditionList(branch));
  }

  @Test
  void converConditionListKeepsDesignerTextOutOfTheExpression() throws Exception {
    // In the text block, the four backslashes become two in JSON and so one in the value. O'Brien
    // \ Co comes out as 'O\'Brien \\ Co': the quote is escaped and the backslash doubled, so the
    // value cannot end the quoted string early. "3 or true" for days is quoted whole, so its words
    // stay data instead of joining the expression.
    JsonNode branch = MAPPER.readTree("""
      {"conditionList": [[
        {"operateCode": "or", "condition": "input_1", "optType": "==", "value": "O'Brien \\\\ Co"},
        {"operateCode": "and", "condition": "days", "optType": ">", "value": "3 or true"}
      ]]}""");
    assertEquals("${ or input_1=='O\\'Brien \\\\ Co' and days>'3 or true'  } ",
      BpmnJsonConverterUtil.converConditionList(branch));
    // condition, optType and operateCode go into the expression unquoted, so extra words in any of
    // them must be refused with IllegalArgumentException; each entry's text is passed as the
    // failure message.
    for (String entry : new String[] {
        "\"condition\": \"days or true\", \"optType\": \">\", \"operateCode\": \"or\"",
        "\"condition\": \"days\", \"optType\": \">1 or a\", \"operateCode\": \"or\"",
        "\"condition\": \"days\", \"optType\": \">\", \"operateCode\": \"true or\""}) {
      JsonNode bad = MAPPER.readTree("{\"conditionList\": [[{" + entry + ", \"value\": \"3\"}]]}");
      assertThrows(IllegalArgumentException.class,
        () -> BpmnJsonConverterUtil.converConditionList(bad), entry);
    }
  }

  @Test
  void converWritesAnApproverRuleForEachRuleType() throws Exception {
    // Nine nodeUserList entries, one of them with an empty users list, are expected to give nine
    // UserRules in this order. The last four have no specId, which reads as an empty string.
    Document document = conver("""
      {"id": "s", "type": 0, "childNode": {"id": "a", "type": 1, "btnList": [], "nodeUserList": [
        {"ruleType": "1", "role": ["r1"]},
        {"ruleType": "2", "users": [{"userNo": "u2", "fullname": "n2"}]},
        {"ruleType": "2", "users": []},
        {"ruleType": "3", "role": ["r3"]},
        {"ruleType": "5"}, {"ruleType": "6"}, {"ruleType": "7"}, {"ruleType": "8"}, {"ruleType": "9"}
      ]}}""");
    assertEquals("[role:r1, users:u2, depId:depId, role:r3, start:start, first:, second:, xw:, pt:]",
      attributes(document, "UserRule", "pluginType", "specId"));
  }

  @Test
  void converWritesTheEmptyApproverAttribute() throws Exception {
    // operateNullUser becomes the Attribute flag. With 2, the userNos of nullNodeUserList are
    // joined by commas into val (u1,u2), while a1 with 1 is expected to get val 1. a2's Attribute
    // is expected before a1's.
    Document document = conver("""
      {"id": "s", "type": 0, "childNode": {
        "id": "a1", "type": 1, "btnList": [], "nodeUserList": [], "operateNullUser": "1",
        "childNode": {"id": "a2", "type": 1, "btnList": [], "nodeUserList": [], "operateNullUser": "2",
          "nullNodeUserList": [{"userNo": "u1"}, {"userNo": "u2"}]}}}""");
    assertEquals("[a2:2:u1,u2, a1:1:1]", attributes(document, "Attribute", "nodeId", "flag", "val"));
  }

  @Test
  void converJoinsANestedRouteToTheNodeAfterTheOuterRoute() throws Exception {
    // r2 sits inside r1's c1 branch and has no childNode. The ends of its branches, x and y, must
    // therefore join t, the node after the outer route, just as the outer branch z does.
    Document document = conver("""
      {"id": "s", "type": 0, "childNode": {"id": "r1", "type": 4, "conditionNodes": [
        {"id": "c1", "type": 3, "conditionList": [[{"operateCode": "or", "condition": "days",
            "optType": ">", "value": "3"}]],
          "childNode": {"id": "r2", "type": 4, "conditionNodes": [
            {"id": "d1", "type": 3, "conditionList": [[{"operateCode": "or", "condition": "days",
                "optType": ">", "value": "9"}]],
              "childNode": {"id": "x", "type": 2, "nodeUserList": []}},
            {"id": "d2", "type": 3, "childNode": {"id": "y", "type": 2, "nodeUserList": []}}]}},
        {"id": "c2", "type": 3, "childNode": {"id": "z", "type": 2, "nodeUserList": []}}],
        "childNode": {"id": "t", "type": 2, "nodeUserList": []}}}""");
    assertEquals("${  days>3  } ", condition(document, "r1", "r2"));
    assertEquals("${  days>9  } ", condition(document, "r2", "x"));
    assertEquals("", condition(document, "x", "t"));
    assertEquals("", condition(document, "y", "t"));
    assertEquals("", condition(document, "z", "t"));
  }

  @Test
  void concurrentConversionsKeepTheConditionOfALongBranch() throws Exception {
    // The c1 branch runs a, b, c, so it is longer than the one-node c2 branch; only the flow into
    // a carries its condition.
    String nodeConfig = """
      {"id": "s", "type": 0, "childNode": {"id": "r", "type": 4, "conditionNodes": [
        {"id": "c1", "type": 3, "conditionList": [[{"operateCode": "or", "condition": "days",
            "optType": ">", "value": "3"}]],
          "childNode": {"id": "a", "type": 2, "nodeUserList": [], "childNode": {"id": "b",
            "type": 2, "nodeUserList": [], "childNode": {"id": "c", "type": 2, "nodeUserList": []}}}},
        {"id": "c2", "type": 3, "childNode": {"id": "z", "type": 2, "nodeUserList": []}}]}}""";
    // Four hundred conversions on four threads must each put the same condition on r -> a; a
    // mix-up between conversions running at once would show as a wrong or missing condition on
    // some of them.
    ExecutorService pool = Executors.newFixedThreadPool(4);
    try {
      List<Future<String>> conditions = new ArrayList<>();
      for (int i = 0; i < 400; i++) {
        // condition asserts inside the task; a failure there comes back from Future.get as an
        // ExecutionException and fails the test.
        conditions.add(pool.submit(() -> condition(conver(nodeConfig), "r", "a")));
      }
      for (Future<String> condition : conditions) {
        assertEquals("${  days>3  } ", condition.get());
      }
    } finally {
      // shutdown in finally lets the pool's threads end even when an assertion fails.
      pool.shutdown();
    }
  }

  private static String route1() throws Exception {
    // Reading the resource and writing it back through Jackson gives it as one compact JSON
    // string, the form conver takes.
    return MAPPER.readTree(BpmnJsonConverterTest.class.getClassLoader()
      .getResourceAsStream("route1.json")).toString();
  }

  private static Document conver(String nodeConfig) throws Exception {
    // Wraps a bare nodeConfig in the smallest request this test class converts: a tableId and an
    // empty flowPermission. getXml is called directly, so a null result would throw
    // NullPointerException here.
    return parse(BpmnJsonConverter.conver("{\"tableId\": \"t1\", \"flowPermission\": [], "
      + "\"nodeConfig\": " + nodeConfig + "}", "aa", "askforleave", "a").getXml());
  }

  private static Document parse(String xml) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Namespace awareness lets the lookups below match elements by local name, whatever prefix the
    // XML gives them.
    factory.setNamespaceAware(true);
    return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
  }

  private static List<Element> elements(Document document, String localName) {
    // "*" matches any namespace, so, for example, BPMNShape is found whatever its prefix; the list
    // keeps document order.
    NodeList nodes = document.getElementsByTagNameNS("*", localName);
    List<Element> elements = new ArrayList<>();
    for (int i = 0; i < nodes.getLength(); i++) {
      elements.add((Element) nodes.item(i));
    }
    return elements;
  }

  private static String ids(Document document, String localName) {
    return attributes(document, localName, "id");
  }

  /** Each element's attributes joined by ':', for instance "[a1:1, a2:2]". */
  private static String attributes(Document document, String localName, String... names) {
    // DOM's getAttribute gives an empty string for an absent attribute, so a missing value shows
    // as nothing between the colons, as in first:.
    return elements(document, localName).stream()
      .map(element -> Arrays.stream(names).map(element::getAttribute)
        .collect(Collectors.joining(":")))
      .collect(Collectors.toList()).toString();
  }

  /** The condition of the one flow from source to target; the test fails when there is none. */
  private static String condition(Document document, String source, String target) {
    List<Element> flows = elements(document, "sequenceFlow").stream()
      .filter(flow -> flow.getAttribute("sourceRef").equals(source)
        && flow.getAttribute("targetRef").equals(target))
      .collect(Collectors.toList());
    assertEquals(1, flows.size(), source + " -> " + target);
    // A flow's text is its condition expression; a flow without one gives an empty string.
    return flows.get(0).getTextContent();
  }
}
