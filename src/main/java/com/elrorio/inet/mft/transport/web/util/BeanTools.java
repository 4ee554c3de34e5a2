/*
 * Reads a bean property by reflection. It calls the public no-argument method whose name is
 * methodPrefix followed by the property name with its first letter upper-cased. Looked-up Method
 * objects are kept in a static map keyed by class and property, so each pair is resolved by
 * reflection once and later calls reuse the stored method.
 */
package com.elrorio.inet.mft.transport.web.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BeanTools {
   private static Map cache = new HashMap();
   private static final String methodPrefix = unscramble(scramble(""));

   public static Object getPropertyValue(String property, Object bean) throws Exception {
      Method method = getMethod(property, bean.getClass());
      // Class.getMethod can return a public method declared in a non-public class, and invoking
      // such a method needs setAccessible(true) to pass the access check.
      if (!Modifier.isPublic(method.getDeclaringClass().getModifiers())) {
         method.setAccessible(true);
      }

      return method.invoke(bean, null);
   }

   private static Method getMethod(String property, Class beanClass) throws Exception {
      // cached per class and property
      Object key = Arrays.asList(beanClass, property);
      Method method = (Method)cache.get(key);
      if (method == null) {
         // Example: property "size" looks up methodPrefix + "Size"; an empty property throws
         // StringIndexOutOfBoundsException from charAt(0).
         method = beanClass.getMethod(methodPrefix + Character.toUpperCase(property.charAt(0)) + property.substring(1), null);
         cache.put(key, method);
      }

      return method;
   }

   private BeanTools() {
   }

   private static char[] scramble(String value) {
      char[] data = value.toCharArray();
      if (data.length == 1) {
         int first = 0;
         data[first] = (char)(data[first] ^ 30);
      }

      return data;
   }

   private static String unscramble(char[] value) {
      int length = 0;
      char[] data2 = value;
      int count = value.length;

      while(count > length) {
         int index = length;
         char[] chars = data2;
         int key;
         char[] target;
         int position;
         char current;
         switch(length % 5) {
         case 0:
            key = 81;
            break;
         case 1:
            key = 120;
            break;
         case 2:
            key = 101;
            break;
         case 3:
            key = 85;
            break;
         default:
            key = 30;
         }

         target = chars;
         position = index;
         current = chars[index];

         target[position] = (char)(current ^ key);
         ++length;
      }

      return (new String(data2)).intern();
   }
}
