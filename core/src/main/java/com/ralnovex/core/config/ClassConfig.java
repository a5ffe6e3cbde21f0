/*
 * Gson root of classes.json: a format version and the class definitions.
 */
package com.ralnovex.core.config;

import java.util.ArrayList;
import java.util.List;

public class ClassConfig {

    public Integer version = 1;

    public List<ClassDefinition> classes = new ArrayList<>();

}
