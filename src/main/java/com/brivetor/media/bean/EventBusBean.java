/*
 * Pairs an int type code with an untyped payload; receivers cast obj according to type.
 */
package com.brivetor.media.bean;

public class EventBusBean {

    private int type;
    private Object obj;

    public EventBusBean(int type, Object obj) {
        this.type = type;
        this.obj = obj;
    }

    public int getType() {
        return type;
    }

    public Object getObj() {
        return obj;
    }
}
