/*
 * Serializable base for models that carry an int id and type.
 */
package com.torvero.jialebangyuangong.common;

import java.io.Serializable;

public abstract class Entity implements Serializable {
    public int id;
    public int type;
}
