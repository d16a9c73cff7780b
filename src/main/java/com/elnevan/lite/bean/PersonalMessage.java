package com.elnevan.lite.bean;

import java.io.Serializable;

/**
 * A message of the personal message list; no field of it is read.
 */
public class PersonalMessage implements Serializable {
}
