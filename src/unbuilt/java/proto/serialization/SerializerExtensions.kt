/*
 * Groups an extension registry value with twelve values of type i_2.f_2 into one open holder. Ten
 * of those twelve pair a type with List<b_2>, while packageFqName pairs with Int and
 * compileTimeValue with b_2.b_3.c_2.
 */
package proto.serialization

import fg.g_2
import fg.i_2
import yf.b_2
import yf.c_2
import yf.d_2
import yf.l_2
import yf.n_2
import yf.q_2
import yf.s_2
import yf.u_2

/**
 * Holds only constructor values; every one is a val, so none can be reassigned after construction,
 * and the class being open lets subclasses add to it.
 */
open class SerializerExtensions(
    val extensionRegistry: g_2,
    private val packageFqName: i_2.f_2<l_2, Int>,
    val constructorAnnotation: i_2.f_2<d_2, List<b_2>>,
    val classAnnotation: i_2.f_2<c_2, List<b_2>>,
    val functionAnnotation: i_2.f_2<yf.i_2, List<b_2>>,
    val propertyAnnotation: i_2.f_2<n_2, List<b_2>>,
    val propertyGetterAnnotation: i_2.f_2<n_2, List<b_2>>,
    val propertySetterAnnotation: i_2.f_2<n_2, List<b_2>>,
    val enumEntryAnnotation: i_2.f_2<yf.g_2, List<b_2>>,
    val compileTimeValue: i_2.f_2<n_2, b_2.b_3.c_2>,
    val parameterAnnotation: i_2.f_2<u_2, List<b_2>>,
    val typeAnnotation: i_2.f_2<q_2, List<b_2>>,
    val typeParameterAnnotation: i_2.f_2<s_2, List<b_2>>
)
