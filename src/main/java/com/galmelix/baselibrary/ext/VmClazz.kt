package com.galmelix.baselibrary.ext

import androidx.lifecycle.ViewModel
import java.lang.reflect.ParameterizedType

/**
 * The ViewModel class among the type arguments of obj's generic superclass, looked up the class
 * chain from obj's own class: works for IBaseActivity<VM>, IBaseFragment<VM> and the <DB, VM>
 * subclasses alike. VM is the type the caller expects (a Class of its ViewModel). Throws when no
 * superclass names a ViewModel class.
 */
@Suppress("UNCHECKED_CAST")
fun <VM> getVmClazz(obj: Any): VM {
    var clazz: Class<*>? = obj.javaClass
    while (clazz != null) {
        val type = clazz.genericSuperclass
        if (type is ParameterizedType) {
            for (arg in type.actualTypeArguments) {
                if (arg is Class<*> && ViewModel::class.java.isAssignableFrom(arg)) {
                    return arg as VM
                }
            }
        }
        clazz = clazz.superclass
    }
    throw IllegalArgumentException("no ViewModel type argument in the superclasses of ${obj.javaClass.name}")
}
