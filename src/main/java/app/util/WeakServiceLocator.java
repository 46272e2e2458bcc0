/*
 * Resolves a Service interface class to an instance of a registered implementation, as
 * AbstractServiceLocator does, but holds singletons through WeakReference. An unused singleton can
 * therefore be collected and is rebuilt on the next request. Subclasses must fill entries; each
 * WeakServiceEntry pairs implementation classes with a list of references at the same indexes.
 * Construction runs under the lock on AbstractServiceLocator.class, the same lock the other
 * locator uses.
 */
package app.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Service定位器，含有Service的注册表，单例实例以弱引用保存。
 * （接口继承关系较为复杂，其中一个服务的接口可能被多个实现类实现，而实现类的服务接口也可能为一个。）
 */
public class WeakServiceLocator implements ServiceLocator {

    @Override
    public Service getInstance(final Class<?> serviceClass) {
        // Null selects the first registered implementation of the service.
        return getInstance(serviceClass, null);
    }

    /**
     * 获取Service
     * @param serviceClass 接口类型，为Service子类
     * @param implementationClass 实现类型，为serviceClass子类。空参数为所注册的第一个实现。
     * @return Service实例
     */
    @Override
    public Service getInstance(final Class<?> serviceClass, final Class<?> implementationClass) {
        Service instance = null;

        if (serviceClass == null || !Service.class.isAssignableFrom(serviceClass)) {
            return null;
        }

        WeakServiceEntry entry = findEntry(serviceClass);

        if (entry == null) {
            return null;
        }

        // 查找实现，如果查找失败，implIndex = -1
        int implIndex = findImplementationIndex(entry, implementationClass);

        if (-1 == implIndex) {
            return null;
        }

        // Service为单例（进程唯一）模式
        if (SingletonService.class.isAssignableFrom(serviceClass)) {
            synchronized (AbstractServiceLocator.class) {
                // A cleared or never-set reference yields null here, which leads to building and
                // storing a new instance.
                if (entry.references.get(implIndex).get() != null) {
                    // 获取已存在的实例
                    instance = entry.references.get(implIndex).get();
                } else {
                    // 构造Service对象
                    try {
                        // A failure to construct or cast is printed and leaves instance null, and
                        // the old reference is kept.
                        instance = (Service)entry.implementations[implIndex].newInstance();
                        // 将实例弱引用存入实体
                        WeakReference<Service> reference = new WeakReference<Service>(instance);
                        // Only a weak reference is stored, so the caller's strong reference is
                        // what keeps the singleton alive.
                        entry.references.set(implIndex, reference);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // 构造Service对象
            synchronized (AbstractServiceLocator.class) {
                try {
                    // Non-singleton services are built fresh on each call, without caching.
                    instance = (Service)entry.implementations[implIndex].newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                    // 构造实例失败
                    instance = null;
                }
            }
        }

        return instance;
    }

    /**
     * 查找Service实体
     * @param serviceClass Service接口类型
     * @return Service实体，未找到时为null
     */
    private WeakServiceEntry findEntry(final Class<?> serviceClass) {
        if (serviceClass == null) {
            return null;
        }

        // 从注册表中查找Service接口类型
        return entries.get(serviceClass);
    }

    /**
     * 查找Service实现
     * @param entry Service实体
     * @param implementationClass 实现类型，为空时取第一个实现
     * @return index < 0 表示未找到
     */
    private int findImplementationIndex(final WeakServiceEntry entry, final Class<?> implementationClass) {
        int index = -1;

        if (entry == null || entry.implementations == null || entry.implementations.length == 0) {
            return index;
        }

        if (implementationClass == null) {
            return 0;
        }

        for (int i = 0; i < entry.implementations.length; i ++) {
            // Matches by Class identity only; subclasses of a registered implementation do not
            // match.
            if (implementationClass == entry.implementations[i]) {
                return i;
            }
        }

        return index;
    }

    /**
     * 一个Service接口可以有多个实现类，只要实现类继承自该接口实现即可。<br/>
     * 如果一个Service接口被多个实现类实现，可以调用重载方法getInstance(serviceClass, implementationClass)，以显式指定实现类。
     */
    public class WeakServiceEntry {
        public Class<?>[] implementations = null;
        public List<WeakReference<Service>> references = null;

        /**
         * Without instances, one empty reference is made per implementation; with instances, one
         * is made per instance. So instances must be at least as long as implementations, or
         * references.get throws for the higher indexes.
         */
        public WeakServiceEntry(final Class<?>[] implementations, final Service[] instances) {
            this.implementations = implementations;
            // 创建弱引用
            references = new ArrayList<WeakReference<Service>>();
            if (instances == null) {
                for (int i = 0; implementations != null && i < implementations.length; i ++) {
                    references.add(new WeakReference<Service>(null));
                }
                return;
            }
            for (int i = 0; i < instances.length; i ++) {
                WeakReference<Service> reference = new WeakReference<Service>(instances[i]);
                references.add(reference);
            }
        }
    }

    // Service注册表
    protected Map<Class<?>, WeakServiceEntry> entries = null;
}
