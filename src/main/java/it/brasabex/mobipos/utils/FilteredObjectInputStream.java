package it.brasabex.mobipos.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads an object that another till sends over the network, refusing every class whose name
 * starts with none of the given prefixes (a "java." prefix admits only the classes directly in that
 * package, not its subpackages) and every proxy class.
 */
public class FilteredObjectInputStream extends ObjectInputStream {
    private final String[] prefixes;

    public FilteredObjectInputStream(InputStream in, String... prefixes) throws IOException {
        super(in);
        this.prefixes = prefixes;
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        for (String prefix : prefixes)
            if (desc.getName().startsWith(prefix) && (!prefix.startsWith("java.") || desc.getName().indexOf('.', prefix.length()) < 0))
                return super.resolveClass(desc);
        throw new InvalidClassException(desc.getName());
    }

    @Override
    protected Class<?> resolveProxyClass(String[] interfaces) throws IOException {
        throw new InvalidClassException("proxy");
    }
}
