/*
 * Declares an empty public class with no fields or methods.
 */
package com.quarinor.babylamp.model.alarm.bean;

public class AlarmBeanPlaceholder {
}
