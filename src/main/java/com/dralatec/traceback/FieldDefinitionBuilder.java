/*
 * Chained setters; every step except build returns the builder so calls can be strung together,
 * and build yields the finished FieldDefinition.
 */
package com.dralatec.traceback;

/** Builds a FieldDefinition step by step. */
public interface FieldDefinitionBuilder {
    FieldDefinitionBuilder addTypeToIgnore(Class classToIgnore);

    FieldDefinition build();

    FieldDefinitionBuilder searchForExactType(boolean searchForExactType);

    FieldDefinitionBuilder searchInSuperclass(boolean searchSuperclass);

    /**
     * Sets what getSuperLevelLimit reports alongside the superclass flag.
     */
    FieldDefinitionBuilder searchInSuperclass(boolean searchSuperclass, int superLevelLimit);

    FieldDefinitionBuilder setTypeToFind(Class typeToFind);

    FieldDefinitionBuilder skipFields(int skipFieldCount);

    FieldDefinitionBuilder addModifiersToInclude(int modifiers);

    FieldDefinitionBuilder addModifiersToExclude(int modifiers);

    /**
     * Returns the builder so one instance can start a new definition after build.
     */
    FieldDefinitionBuilder reset();
}
