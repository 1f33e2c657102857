package com.solrerex.bean.child;

/**
 * One product template: its name and its command as JSON text.
 */
public class Results {
    public String template_name;
    public String template_json;

    public String getTemplate_name() {
        return template_name;
    }

    public void setTemplate_name(String template_name) {
        this.template_name = template_name;
    }

    public String getTemplate_json() {
        return template_json;
    }

    public void setTemplate_json(String template_json) {
        this.template_json = template_json;
    }
}
