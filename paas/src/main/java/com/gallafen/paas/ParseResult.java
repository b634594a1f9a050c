package com.gallafen.paas;

import com.gallafen.paas.model.FormField;

import java.util.List;

/**
 * What conver gives back: the BPMN XML and the form field permissions of every node.
 */
public class ParseResult {
    private String xml;
    private List<FormField> formFields;

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

    public List<FormField> getFormFields() {
        return formFields;
    }

    /**
     * The list is kept as given, not copied, so later changes to it show through getFormFields.
     */
    public void setFormFields(List<FormField> formFields) {
        this.formFields = formFields;
    }
}
