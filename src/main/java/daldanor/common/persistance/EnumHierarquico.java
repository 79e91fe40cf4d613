package daldanor.common.persistance;

/**
 * A persisted enum whose constants form a tree (parent and children).
 */
public interface EnumHierarquico extends EnumPersistente {

	/**
	 * The parent and the children are themselves hierarchical, so the tree can be walked both up
	 * and down.
	 */
	EnumHierarquico getPai();

	EnumHierarquico[] getFilhos();
}
