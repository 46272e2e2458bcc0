/*
 * Persists a JSONObject as a file in the app's private storage, either in plain form or
 * Blowfish-encrypted through CryptoUtils. It also moves model fields, lists, sets and maps into
 * and out of JSONObjects. Values that implement JsonModel are written via toJson and read back by
 * asking the static service locator for an instance and calling fromJson on it, so the readers
 * depend on that locator being able to build the model class. Each method catches its own
 * exceptions, printing them and reporting failure as false, null, the default value or a partly
 * filled collection.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>Json存储</p>
 * 将Model数据存储至Json中（不包括引用类型数据）：<p/>
 * json.put(key, value);
 * json.put(key, value.toJson());
 * <p>从Json中读取Model数据项（不包括引用类型数据）：<p/>
 * value = json.getType();
 * value.fromJson(json);
 */
public class JsonStorage {

    /**
     * 将Json以字节流存入文件，字符集为UTF-8。
     * @param context 上下文
     * @param fileName Json文件名
     * @param json Json数据
     * @return 是否成功
     */
    public static boolean saveJson(final Context context, final String fileName, final JSONObject json) {
        if (context == null || TextUtils.isEmpty(fileName) || json == null) {
            return false;
        }

        // MODE_PRIVATE replaces any existing file of that name; any I/O failure is caught and
        // reported as false.
        try {
            // 获得文件输出流
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);

            // 输出Json至文件
            fos.write(json.toString().getBytes());
            fos.flush();
            fos.close();
            fos = null;

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 使用BlowFish算法加密后存入文件。字符集为UTF-8。
     * @param context 上下文
     * @param fileName 加密后Json文件名
     * @param json 待加密的Json数据
     * @return 是否成功
     */
    public static boolean saveEncryptedJson(final Context context, final String fileName, final JSONObject json) {
        if (context == null || TextUtils.isEmpty(fileName) || json == null) {
            return false;
        }

        // If encryption fails, encryptBlowfish yields null, write throws, and the method reports
        // false; the file can only be read back through the same key.
        try {
            // 获得文件输出流
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);

            // 输出Json至文件
            fos.write(CryptoUtils.encryptBlowfish(json.toString().getBytes(), encryptionKey));
            fos.flush();
            fos.close();
            fos = null;

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 从指定文件中读入JSON。字符集为UTF-8。
     * @param context 上下文
     * @param fileName Json文件名
     * @return Json数据
     */
    public static JSONObject loadJson(final Context context, final String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return null;
        }

        // A missing file throws FileNotFoundException here, which the catch turns into a null
        // result.
        try {
            // 获得文件输入流
            FileInputStream fis = context.openFileInput(fileName);

            if (fis == null) {
                return null;
            }

            // 创建缓冲区
            byte[] buffer = new byte[DeviceInfo.bufferSize];

            // buffer to string
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // 读取
            int result = 0;
            // Reads in chunks of DeviceInfo.bufferSize bytes until end of stream, so files larger
            // than one buffer are joined in full.
            while ((result = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, result);
            }

            // 关闭IO流
            fis.close();
            // The collected bytes are then decoded with the platform default charset and parsed;
            // malformed text makes the JSONObject constructor throw, which yields null.
            baos.close();

            // 读取数据保存在字符串中
            JSONObject json = new JSONObject(baos.toString());

            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 读取加密存储的Json，使用BlowFish算法解密。字符集为UTF-8。
     * @param context 上下文
     * @param fileName 加密后Json文件名
     * @return 解密后Json数据
     */
    public static JSONObject loadEncryptedJson(final Context context, final String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return null;
        }

        // Uses the same chunked read as loadJson, but the whole file is decrypted as one block
        // before parsing.
        try {
            // 获得文件输入流
            FileInputStream fis = context.openFileInput(fileName);

            if (fis == null) {
                return null;
            }

            // 创建缓冲区
            byte[] buffer = new byte[DeviceInfo.bufferSize];

            // buffer to string
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // 读取
            int result = 0;
            while ((result = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, result);
            }

            // 关闭IO流
            fis.close();
            // If decryption fails, decryptBlowfish returns null, building the String throws, and
            // the method returns null.
            baos.close();

            // 读取数据解密
            String data = new String(CryptoUtils.decryptBlowfish(baos.toByteArray(), encryptionKey));

            // 解析Json
            JSONObject json = new JSONObject(data);

            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 存储字段数据至JSON对象。
     * 字段为JsonModel类型时存储其toJson()的结果，否则直接存储字段值。
     * @param json 目标JSON对象
     * @param fieldName 字段名称字符串
     * @param field 字段对象
     * @param <T> 字段类型
     */
    public static <T> void putField(final JSONObject json, final String fieldName, final T field) {
        if (json == null || TextUtils.isEmpty(fieldName)) {
            return;
        }

        try {
            // A null field makes getClass throw; the catch swallows it, so the key is simply not
            // written.
            if (JsonModel.class.isAssignableFrom(field.getClass())) {
                json.put(fieldName, ((JsonModel)field).toJson());
            } else {
                // Values that are not a JsonModel are handed to JSONObject.put as they are.
                json.put(fieldName, field);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 存入List数据项
     * @param json JSON对象
     * @param fieldName 字段名称
     * @param list List对象
     * @param <T> List泛型
     */
    public static <T> void putList(final JSONObject json, final String fieldName, final List<T> list) {
        if (json == null || TextUtils.isEmpty(fieldName) || list == null) {
            return;
        }

        try {
            // The array is built in full before being attached, so a failure partway, such as a
            // null item, leaves json without this key.
            JSONArray array = new JSONArray();

            // 遍历写入JSON数组
            for (T item : list) {
                if (JsonModel.class.isAssignableFrom(item.getClass())) {
                    array.put(((JsonModel)item).toJson());
                } else {
                    array.put(item);
                }
            }

            // 写入JSON对象
            json.put(fieldName, array);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 存入Set数据项
     * @param json JSON对象
     * @param fieldName 字段名称
     * @param set Set对象
     * @param <T> Set泛型
     */
    public static <T> void putSet(final JSONObject json, final String fieldName, final Set<T> set) {
        if (json == null || TextUtils.isEmpty(fieldName) || set == null) {
            return;
        }

        try {
            // Elements are written in the set's own iteration order, so the array order is only
            // stable for ordered sets.
            JSONArray array = new JSONArray();

            // 遍历写入JSON数组
            for (T item : set) {
                if (JsonModel.class.isAssignableFrom(item.getClass())) {
                    array.put(((JsonModel)item).toJson());
                } else {
                    array.put(item);
                }
            }

            // 写入JSON对象
            json.put(fieldName, array);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 存入Map数据项。<p/>
     * 注意：键必须可以通过toString()获得字符串表示。
     * @param json JSON对象
     * @param fieldName 字段名称
     * @param map Map对象
     * @param <T1> Map键的泛型类型
     * @param <T2> Map值的泛型类型
     */
    public static <T1, T2> void putMap(final JSONObject json, final String fieldName, final Map<T1, T2> map) {
        if (json == null || TextUtils.isEmpty(fieldName) || map == null) {
            return;
        }

        try {
            JSONObject mapJson = new JSONObject();

            // 遍历写入JSON对象
            Iterator<Map.Entry<T1, T2>> iterator = map.entrySet().iterator();
            // Each key becomes its String.valueOf text and each value goes through putField, so
            // JsonModel values nest as objects and a null value is dropped without stopping the
            // loop. For example, the entry 7 -> true is written as "7": true.
            while (iterator.hasNext()) {
                Map.Entry<T1, T2> entry = iterator.next();
                putField(mapJson, String.valueOf(entry.getKey()), entry.getValue());
            }

            // 写入JSON对象
            json.put(fieldName, mapJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------

    /**
     * 读取字段数据。字段设置为默认值，当不存在时使用默认值。<p/>
     * 在读取Bool、Int、Long等基本数据类型时，注意默认值为null时无法转型，不生效。
     * @param json JSON对象
     * @param fieldName 字段名称
     * @param defaultValue 字段默认值
     * @param <T> 字段数据类型
     * @return 字段数据
     */
    public static <T> T getField(final JSONObject json, final String fieldName, final T defaultValue) {
        // A null default returns null at once, because the default's runtime class is what selects
        // the getter.
        if (json == null || TextUtils.isEmpty(fieldName) || defaultValue == null) {
            return null;
        }

        // Any getter exception, such as a missing key or a value of the wrong type, is caught and
        // leaves this default as the result; for example getField(json, "count", 0) on {} returns
        // 0.
        T value = defaultValue;

        try {
            if (value.getClass() == Integer.class) {
                value = (T)Integer.valueOf(json.getInt(fieldName));
            } else if (value.getClass() == Long.class) {
                value = (T)Long.valueOf(json.getLong(fieldName));
            } else if (value.getClass() == Boolean.class) {
                value = (T)Boolean.valueOf(json.getBoolean(fieldName));
            } else if (value.getClass() == Double.class) {
                value = (T)Double.valueOf(json.getDouble(fieldName));
            } else if (value.getClass() == String.class) {
                value = (T)json.getString(fieldName);
            } else if (JsonModel.class.isAssignableFrom(value.getClass())) {
                // A JsonModel default is filled in place by fromJson and the same object is
                // returned; a default of any other class, such as Float, comes back unchanged.
                JSONObject modelJson = json.getJSONObject(fieldName);
                ((JsonModel)value).fromJson(modelJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * 读入List数据项
     * @param json JSON对象
     * @param fieldName 字段名称
     * @param list List对象
     * @param <T> List泛型
     */
    public static <T> void readList(
            final JSONObject json,
            final String fieldName,
            final List<T> list,
            final Class<?> fieldClass,
            final Class<?> serviceClass,
            final Class<?> implementationClass
    ) {
        // Without fieldClass the element type is unknown, so nothing is read.
        if (json == null || TextUtils.isEmpty(fieldName) || list == null || fieldClass == null) {
            return;
        }

        // The list is cleared before the array is fetched, so a missing key leaves it empty and a
        // failure partway leaves only the elements read so far.
        try {
            // 清空原有数据
            list.clear();

            // 读入JSON数组
            JSONArray array = json.getJSONArray(fieldName);
            for (int i = 0; i < array.length(); i ++) {
                Object value = null;

                if (fieldClass == Integer.class) {
                    value = array.getInt(i);
                } else if (fieldClass == Long.class) {
                    value = array.getLong(i);
                } else if (fieldClass == Boolean.class) {
                    value = array.getBoolean(i);
                } else if (fieldClass == Double.class) {
                    value = array.getDouble(i);
                } else if (fieldClass == String.class) {
                    value = array.getString(i);
                } else if (JsonModel.class.isAssignableFrom(fieldClass)) {
                    // Each JsonModel element is a locator instance for serviceClass and
                    // implementationClass, filled from the element's JSONObject; if the locator
                    // returns null, the fromJson call throws and reading stops.
                    value = serviceLocator.getInstance(serviceClass, implementationClass);
                    ((JsonModel)value).fromJson(array.getJSONObject(i));
                }

                // A fieldClass outside the listed types leaves value null, so such elements are
                // skipped rather than added.
                if (value != null) {
                    list.add((T)value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读入Set数据项
     */
    public static <T> void readSet(
            final JSONObject json,
            final String fieldName,
            final Set<T> set,
            final Class<?> fieldClass,
            final Class<?> serviceClass,
            final Class<?> implementationClass
    ) {
        if (json == null || TextUtils.isEmpty(fieldName) || set == null || fieldClass == null) {
            return;
        }

        // Follows the same element rules as readList; elements equal by equals collapse in the
        // set, so its size can end below the array length.
        try {
            // 清空原有数据
            set.clear();

            // 读入Set数组
            JSONArray array = json.getJSONArray(fieldName);
            for (int i = 0; i < array.length(); i ++) {
                Object value = null;

                if (fieldClass == Integer.class) {
                    value = array.getInt(i);
                } else if (fieldClass == Long.class) {
                    value = array.getLong(i);
                } else if (fieldClass == Boolean.class) {
                    value = array.getBoolean(i);
                } else if (fieldClass == Double.class) {
                    value = array.getDouble(i);
                } else if (fieldClass == String.class) {
                    value = array.getString(i);
                } else if (JsonModel.class.isAssignableFrom(fieldClass)) {
                    value = serviceLocator.getInstance(serviceClass, implementationClass);
                    ((JsonModel)value).fromJson(array.getJSONObject(i));
                }

                if (value != null) {
                    set.add((T)value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读入JSON Map数据项
     */
    public static <T1, T2> void readMap(
            final JSONObject json,
            final String fieldName,
            final Map<T1, T2> map,
            final Class<?> keyClass,
            final Class<?> valueClass,
            final Class<?> serviceClass,
            final Class<?> implementationClass
    ) {
        // Both key and value classes are required because JSON object keys are always strings and
        // must be converted back.
        if (json == null || TextUtils.isEmpty(fieldName) || map == null || keyClass == null || valueClass == null) {
            return;
        }

        try {
            // 清空原有数据
            map.clear();

            // 读入Map对象
            JSONObject mapJson = json.getJSONObject(fieldName);
            Iterator<String> iterator = mapJson.keys();
            while (iterator.hasNext()) {
                String jsonKey = iterator.next();
                T1 key = null;
                T2 value = null;

                // Keys are parsed from their string form, for example "42" becomes Integer 42 for
                // keyClass Integer; a non-numeric key throws and ends the read with the map partly
                // filled. Boolean keys use Boolean.valueOf, so any text other than "true"
                // (ignoring case) becomes false.
                if (keyClass == Integer.class) {
                    key = (T1)Integer.valueOf(jsonKey);
                } else if (keyClass == Long.class) {
                    key = (T1)Long.valueOf(jsonKey);
                } else if (keyClass == Boolean.class) {
                    key = (T1)Boolean.valueOf(jsonKey);
                } else if (keyClass == Double.class) {
                    key = (T1)Double.valueOf(jsonKey);
                } else if (keyClass == String.class) {
                    key = (T1)jsonKey;
                }

                if (valueClass == Integer.class) {
                    value = (T2)Integer.valueOf(mapJson.getInt(jsonKey));
                } else if (valueClass == Long.class) {
                    value = (T2)Long.valueOf(mapJson.getLong(jsonKey));
                } else if (valueClass == Boolean.class) {
                    value = (T2)Boolean.valueOf(mapJson.getBoolean(jsonKey));
                } else if (valueClass == Double.class) {
                    value = (T2)Double.valueOf(mapJson.getDouble(jsonKey));
                } else if (valueClass == String.class) {
                    value = (T2)mapJson.getString(jsonKey);
                } else if (JsonModel.class.isAssignableFrom(valueClass)) {
                    value = (T2)serviceLocator.getInstance(serviceClass, implementationClass);
                    ((JsonModel)value).fromJson(mapJson.getJSONObject(jsonKey));
                }

                // Unlike readList, an unsupported key or value class still stores an entry, with
                // null in its place.
                map.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the locator that the read methods use to build JsonModel instances.
     */
    public static void setServiceLocator(ServiceLocator serviceLocator) {
        JsonStorage.serviceLocator = serviceLocator;
    }
    /**
     * Taken from AppContainer when the class is first loaded, before any setServiceLocator call.
     */
    private static ServiceLocator serviceLocator = AppContainer.getServiceLocator();

    /**
     * Key string used by both the save and load Blowfish helpers; a file written with one key is
     * read back only with the same one.
     */
    private static final String encryptionKey = "ENCRYPTION_KEY";
}
