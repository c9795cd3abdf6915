/*
 * Serializable marker shared by the beans; item click listeners receive this type.
 */
package com.brivetor.media.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
}
