// Stand-in for the hymanme TagFlowLayout library, which no registry serves: one tag's data.
package com.github.hymanme.tagflowlayout.bean;

public class TagBean {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
