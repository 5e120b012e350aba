package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK 3.x GraphUser (PLAN.md): a profile with its id, name, link,
 * birthday (MM/dd/yyyy) and the properties email and gender.
 */
public class GraphUser {

    private final String id;
    private final String name;
    private final String link;
    private final String birthday;
    private final Map<String, Object> properties = new HashMap<String, Object>();

    public GraphUser(String id, String name, String link, String birthday, String email, String gender) {
        this.id = id;
        this.name = name;
        this.link = link;
        this.birthday = birthday;
        properties.put("email", email);
        properties.put("gender", gender);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getBirthday() {
        return birthday;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }
}
