package it.brasabex.mobipos.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads an object that another till sends over the network, refusing every class whose name
 * starts with none of the given prefixes.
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
            if (desc.getName().startsWith(prefix))
                return super.resolveClass(desc);
        throw new InvalidClassException(desc.getName());
    }
}
