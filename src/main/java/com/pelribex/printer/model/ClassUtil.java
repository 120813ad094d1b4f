/*
 * Looks up a class by name and reads protocol details from it by reflection: static parser methods
 * that take a received byte array, and static fields for ports and search request and response
 * bytes, whose names may carry a model prefix. getClassObject turns a name into the Class that
 * every other method takes first. A missing method or field, or a failure inside a parser, is
 * printed and turned into 0 or null instead of being thrown.
 */
package com.pelribex.printer.model;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ClassUtil {

  /**
   * Gives null both for a null name and for a class that cannot be loaded; Class.forName also runs
   * the class's static initializers.
   */
  public static Class getClassObject(String className) {
    if (className == null) {
      return null;
    }
    Class objClass = null;
    try {
      objClass = Class.forName(className);
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
      objClass = null;
    }
    return objClass;
  }

  /**
   * Finds parsePayloadLength(byte[]) declared on objClass itself, so an inherited one is not
   * found. It returns 0 when the method is missing, objClass is null or the call fails, so a
   * parsed length of 0 and a failure look the same to the caller.
   */
  public static int getNetworkConfigPayloadLength(Class objClass, byte[] recv) {
    final Class[] argTypes = {byte[].class};
    final Object[] objArgs = {recv};
    Method method = null;
    try {
      method = objClass.getDeclaredMethod("parsePayloadLength", argTypes);
    } catch (Exception e) {
      e.printStackTrace();
      return 0;
    }

    try {
      // The Class object is passed as receiver, and invoke ignores it only for static methods; an
      // instance, private or null-returning parser lands in the catch and yields 0.
      return (int) method.invoke(objClass, objArgs);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * Same lookup and failure rules as getNetworkConfigPayloadLength, for parseNetworkConfigMode.
   */
  public static int getNetworkConfigMode(Class objClass, byte[] recv) {
    final Class[] argTypes = {byte[].class};
    final Object[] objArgs = {recv};
    Method method = null;
    try {
      method = objClass.getDeclaredMethod("parseNetworkConfigMode", argTypes);
    } catch (Exception e) {
      e.printStackTrace();
      return 0;
    }

    try {
      return (int) method.invoke(objClass, objArgs);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * Same pattern for parseNetworkConfigGenericInfo; a result of another type fails the cast inside
   * the try and also gives null.
   */
  public static NetConfigGenericInfo getNetworkConfigGenericInfo(Class objClass, byte[] recv) {
    final Class[] argTypes = {byte[].class};
    final Object[] objArgs = {recv};
    Method method = null;
    try {
      method = objClass.getDeclaredMethod("parseNetworkConfigGenericInfo", argTypes);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

    try {
      return (NetConfigGenericInfo) method.invoke(objClass, objArgs);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Same pattern for parseNetworkConfigAPModeInfo, null on any failure.
   */
  public static NetConfigAPModeInfo getNetworkConfigAPModeInfo(Class objClass, byte[] recv) {
    final Class[] argTypes = {byte[].class};
    final Object[] objArgs = {recv};
    Method method = null;
    try {
      method = objClass.getDeclaredMethod("parseNetworkConfigAPModeInfo", argTypes);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

    try {
      return (NetConfigAPModeInfo) method.invoke(objClass, objArgs);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public static NetConfigSTAModeInfo getNetworkConfigSTAModeInfo(Class objClass, byte[] recv) {
    final Class[] argTypes = {byte[].class};
    final Object[] objArgs = {recv};
    Method method = null;
    try {
      method = objClass.getDeclaredMethod("parseNetworkConfigSTAModeInfo", argTypes);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

    try {
      return (NetConfigSTAModeInfo) method.invoke(objClass, objArgs);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * argTypes uses int.class, so the parser must take a primitive int; index is boxed into objArgs
   * and unboxed again by invoke.
   */
  public static String getIPAddress(Class objClass, byte[] recv, int index, String suffix) {
    final Class[] argTypes = {byte[].class, int.class, String.class};
    final Object[] objArgs = {recv, index, suffix};
    Method method = null;
    try {
      method = objClass.getDeclaredMethod("parseNetworkIPAddress", argTypes);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

    try {
      return (String) method.invoke(objClass, objArgs);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public static String getDeviceName(Class objClass, byte[] recv) {
    final Class[] argTypes = {byte[].class};
    final Object[] objArgs = {recv};
    Method method = null;
    try {
      method = objClass.getDeclaredMethod("parseDeviceName", argTypes);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

    try {
      return (String) method.invoke(objClass, objArgs);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Reads the static int field NETWORK_PORT, giving 0 when it is missing or not accessible.
   */
  public static int getNetworkPort(Class objClass) {
    Field field = null;
    int defaultPort = 0;
    String name = "NETWORK_PORT";
    try {
      field = objClass.getDeclaredField(name);
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
      return defaultPort;
    }
    try {
      // For a static field get ignores its argument, so passing the name works; the Integer it
      // returns is unboxed by the cast.
      defaultPort = (int) field.get(name);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    return defaultPort;
  }

  /**
   * The value "NONE" keeps LOCAL_PORT and any other model is prefixed, so model "A1" reads
   * A1_LOCAL_PORT; model must not be null because equals is called on it.
   */
  public static int getLocalPort(Class objClass, String model) {
    Field field = null;
    int defaultPort = 0;
    String name = "LOCAL_PORT";
    if (!model.equals("NONE")) {
      name = model + "_" + name;
    }
    try {
      field = objClass.getDeclaredField(name);
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
      return defaultPort;
    }
    try {
      defaultPort = (int) field.get(name);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    return defaultPort;
  }

  /**
   * Same naming rule with REMOTE_PORT, so model "A1" reads A1_REMOTE_PORT.
   */
  public static int getRemotePort(Class objClass, String model) {
    Field field = null;
    int defaultPort = 0;
    String name = "REMOTE_PORT";
    if (!model.equals("NONE")) {
      name = model + "_" + name;
    }
    try {
      field = objClass.getDeclaredField(name);
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
      return defaultPort;
    }
    try {
      defaultPort = (int) field.get(name);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    return defaultPort;
  }

  /**
   * Returns the array held by SEARCH_REQUEST, named as in getLocalPort, or null; the caller gets
   * the field's own array, so writing into it changes later results.
   */
  public static byte[] getRequest(Class objClass, String model) {
    Field field = null;
    byte[] request = null;
    String name = "SEARCH_REQUEST";
    if (!model.equals("NONE")) {
      name = model + "_" + name;
    }
    try {
      field = objClass.getDeclaredField(name);
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
      return request;
    }
    try {
      request = (byte[]) field.get(name);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    return request;
  }

  /**
   * Same as getRequest, for SEARCH_RESPONSE.
   */
  public static byte[] getResponse(Class objClass, String model) {
    Field field = null;
    byte[] response = null;
    String name = "SEARCH_RESPONSE";
    if (!model.equals("NONE")) {
      name = model + "_" + name;
    }
    try {
      field = objClass.getDeclaredField(name);
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
      return response;
    }
    try {
      response = (byte[]) field.get(name);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    return response;
  }

}
