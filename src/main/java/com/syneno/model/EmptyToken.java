package com.syneno.model;

/** EventBus event with no data: the background categories changed. */
public class EmptyToken {
}
