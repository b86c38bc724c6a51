/* Stand-in of the Paper API (not the real thing): the type of a value kept in a data container. */
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = () -> String.class;

    Class<C> getComplexType();
}
