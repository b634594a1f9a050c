// Stand-in for the BPMN engine fork that the converter is written against (see README).
package com.a1bpm.model;

public class ExtA1GlobalForm {
    private String id;
    private String formKey;
    private String formName;
    private String formType;
    private String openType;

    public ExtA1GlobalForm(String id, String formKey, String formName, String formType, String openType) {
        this.id = id;
        this.formKey = formKey;
        this.formName = formName;
        this.formType = formType;
        this.openType = openType;
    }
}
