/*
 * Stand-in for the maker's Jce runtime (com.qq.taf.jce), written for this build from its callers.
 * Base of every Jce struct: a struct writes its fields to a JceOutputStream by tag and reads them
 * back from a JceInputStream. Subclasses need a public no-arg constructor, because nested structs
 * are rebuilt from their type.
 */
package com.qq.taf.jce;

public abstract class JceStruct {

    public abstract void writeTo(JceOutputStream _os);

    public abstract void readFrom(JceInputStream _is);
}
