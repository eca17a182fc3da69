/*
 * Provides null-safe equality, array-based hashing and a builder that formats an object as its
 * simple class name followed by name=value pairs in braces.
 */
package com.google.android.gms.common.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ObjectHelper
{
  public static boolean equal(Object first, Object second)
  {
    // Two nulls are equal, and a null and a non-null are not; only the first argument's equals is
    // consulted.
    return (first == second) || ((first != null) && (first.equals(second)));
  }
  
  public static int hash(Object... objects)
  {
    return Arrays.hashCode(objects);
  }
  
  public static ToStringHelper toStringHelper(Object instance)
  {
    return new ToStringHelper(instance);
  }
  
  public static final class ToStringHelper
  {
    private final Object instance;
    private final List<String> values;
    
    private ToStringHelper(Object instance)
    {
      Preconditions.checkNotNull(instance);
      this.instance = instance;
      values = new ArrayList<>();
    }
    
    public final ToStringHelper add(String name, Object value)
    {
      Preconditions.checkNotNull(name);
      String valueString = String.valueOf(value);
      int nameLength = String.valueOf(name).length();
      int valueLength = String.valueOf(valueString).length();
      // The capacity is the name length, plus one for the equals sign, plus the value length; a
      // null value prints as null.
      values.add(new StringBuilder(nameLength + 1 + valueLength).append(name).append("=").append(valueString).toString());
      return this;
    }
    
    @Override
    public final String toString()
    {
      StringBuilder builder = new StringBuilder(100).append(instance.getClass().getSimpleName()).append('{');
      int size = values.size();
      int i = 0;
      while (i < size)
      {
        builder.append(values.get(i));
        // The separator goes only between entries, so add("id", 5).add("name", null) on a Foo
        // gives Foo{id=5, name=null}, and no adds give Foo{}.
        if (i < size - 1) {
          builder.append(", ");
        }
        i += 1;
      }
      return builder.append('}').toString();
    }
  }
}
