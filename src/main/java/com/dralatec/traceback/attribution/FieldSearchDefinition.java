/*
 * Holds the criteria for a reflective field search: target type, skip count, exact-type flag,
 * required and forbidden modifier bits, superclass depth and types to ignore. It exposes them
 * read-only through FieldDefinition. Values are set all at once by configure or step by step
 * through the nested builder, which writes straight into one instance.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldDefinitionBuilder;

import java.util.ArrayList;
import java.util.List;

// describes the field to look for when searching a class; see the 'configure' method
// below for the meaning of each setting.
public final class FieldSearchDefinition implements FieldDefinition {

	/**
	 * Returned live by getTypesToIgnore and filled by the builder; resetFields empties this list
	 * rather than replacing it.
	 */
	private List<Class> typesToIgnore;
	private boolean exactTypeSearch;
	private int skipFieldCount;
	private Class typeToFind;
	private int modifiersToExclude;
	private int modifiersToInclude;
	private boolean searchSuperclass;
	private int superLevelLimit;

	public FieldSearchDefinition() {

		this.typesToIgnore = new ArrayList<Class>();

		this.resetFields();
	}

	/**
	 * The defaults are no type, no skipping, exact-type search on, no modifier filters and
	 * superclass search off.
	 */
	final void resetFields() {

		this.typeToFind = null;
		this.skipFieldCount = 0;
		this.exactTypeSearch = true;

		this.modifiersToInclude = 0;
		this.modifiersToExclude = 0;

		this.searchSuperclass = false;
		this.superLevelLimit = 0;

		this.typesToIgnore.clear();
	}

	//
	// Definition configuration ->>
	//

	public final void configure(Class typeToFind, int skipFieldCount, boolean exactTypeSearch, int modifiersToInclude, int modifiersToExclude, boolean searchSuperclass, int superLevelLimit) {

		// Resetting first drops any types added with addTypeToIgnore, since configure has no
		// parameter to set them again.
		this.resetFields();

		// the type we want to search for as the class field's type.
		this.typeToFind = typeToFind;

		// number of fields to skip.
		this.skipFieldCount = skipFieldCount;

		// search for the exact type only.
		this.exactTypeSearch = exactTypeSearch;

		// modifiers a field must have, and modifiers a field must not have.
		this.modifiersToInclude = modifiersToInclude;
		this.modifiersToExclude = modifiersToExclude;

		// should we look in a super class and if so, up to which level.
		this.searchSuperclass = searchSuperclass;
		this.superLevelLimit = superLevelLimit;
	}

	//
	// Interface implementation ->>
	//

	@Override
	public final Class getTypeToFind() {

		return this.typeToFind;
	}

	@Override
	public final int getSkipFields() {

		return this.skipFieldCount;
	}

	@Override
	public final boolean shouldSearchForExactType() {

		return this.exactTypeSearch;
	}

	@Override
	public final int getModifiersToInclude() {

		return this.modifiersToInclude;
	}

	@Override
	public final int getModifiersToExclude() {

		return this.modifiersToExclude;
	}

	@Override
	public final boolean shouldSearchInSuperclass() {

		return this.searchSuperclass;
	}

	@Override
	public final int getSuperLevelLimit() {

		return this.superLevelLimit;
	}

	@Override
	public final List<Class> getTypesToIgnore() {

		return this.typesToIgnore;
	}

	/**
	 * build returns the same object each time, so builder calls made after build also change
	 * definitions already handed out.
	 */
	public static final class FieldDefinitionBuilderImpl implements FieldDefinitionBuilder {

		private FieldSearchDefinition definition;

		public FieldDefinitionBuilderImpl() {

			this.definition = new FieldSearchDefinition();
		}

		@Override
		public final FieldDefinitionBuilder addTypeToIgnore(Class classToIgnore) {

			this.definition.typesToIgnore.add(classToIgnore);
			return this;
		}

		@Override
		public final FieldDefinition build() {

			return this.definition;
		}

		@Override
		public final FieldDefinitionBuilder searchForExactType(boolean searchForExactType) {

			this.definition.exactTypeSearch = searchForExactType;
			return this;
		}

		@Override
		public final FieldDefinitionBuilder searchInSuperclass(boolean searchSuperclass) {

			this.definition.searchSuperclass = searchSuperclass;
			// This overload sets the limit to -1 instead of keeping the previous value.
			this.definition.superLevelLimit = -1;
			return this;
		}

		@Override
		public final FieldDefinitionBuilder searchInSuperclass(boolean searchSuperclass, int superLevelLimit) {

			this.definition.searchSuperclass = searchSuperclass;
			this.definition.superLevelLimit = superLevelLimit;
			return this;
		}

		@Override
		public final FieldDefinitionBuilder setTypeToFind(Class typeToFind) {

			this.definition.typeToFind = typeToFind;
			return this;
		}

		@Override
		public final FieldDefinitionBuilder skipFields(int fieldsToSkip) {

			this.definition.skipFieldCount = fieldsToSkip;
			return this;
		}

		@Override
		public final FieldDefinitionBuilder addModifiersToInclude(int includedModifiers)
		{

			// Bits accumulate: adding 1 and then 8 leaves 9; only reset or configure clears them.
			this.definition.modifiersToInclude |= includedModifiers;
			return this;
		}

		@Override
		public final FieldDefinitionBuilder addModifiersToExclude(int excludedModifiers)
		{

			this.definition.modifiersToExclude |= excludedModifiers;
			return this;
		}

		@Override
		public final FieldDefinitionBuilder reset()
		{

			// Resets the shared definition in place, so a definition already returned by build is
			// reset too.
			this.definition.resetFields();
			return this;
		}
	}
}
