/*
 * Combines the member scopes of several types into one lookup scope that keeps only the most
 * specific callable in each overridable group. create filters the input scopes, joins them in a
 * CompositeScope, and wraps that in a ChainedScope only when more than one scope remains. The
 * wrapper takes the results of its superclass lookups and narrows them through
 * selectMostSpecificInEachOverridableGroup, using one identity selector for each element type.
 */
package scopes

import collections.filterValidScopes
import descriptors.CallableDescriptor
import descriptors.Descriptor
import descriptors.FunctionDescriptor
import descriptors.PropertyDescriptor
import lookup.Location
import names.Name
import overriding.selectMostSpecificInEachOverridableGroup
import types.MemberScope

class ChainedScope private constructor(
    private val debugName: String,
    private val innerScope: Scope
) : AbstractScope() {

    override fun getContributedDescriptors(
        kindFilter: KindFilter,
        nameFilter: (Name) -> Boolean
    ): Collection<Descriptor> {
        // Only callables are narrowed; all other descriptors are appended unchanged.
        return super.getContributedDescriptors(kindFilter, nameFilter)
            .partition { it is CallableDescriptor }
            .run {
                (first as Collection<CallableDescriptor>)
                    .selectMostSpecificInEachOverridableGroup(DescriptorSelector.instance) + second
            }
    }

    override fun getFunctions(name: Name, location: Location): Collection<FunctionDescriptor> =
        super.getFunctions(name, location).selectMostSpecificInEachOverridableGroup(FunctionSelector.instance)

    override fun getProperties(name: Name, location: Location): Collection<PropertyDescriptor> =
        super.getProperties(name, location).selectMostSpecificInEachOverridableGroup(PropertySelector.instance)

    override fun getInnerScope(): Scope = innerScope


    companion object Factory {

        @JvmStatic
        fun create(message: String, types: Collection<MemberScope>): Scope {
            // Example: if filterValidScopes reduces three types' scopes to two, create returns a
            // ChainedScope. If one or none remains, it returns the CompositeScope as is, and
            // ChainedScope's narrowing is skipped.
            val scopeList = types.map { it.scope }.filterValidScopes()
            val wrappedScope = CompositeScope.create(message, scopeList)

            // A single scope needs no chaining wrapper.
            if (scopeList.size <= 1) return wrappedScope
            return ChainedScope(message, wrappedScope)
        }
    }

    /**
     * Each selector returns its argument unchanged; it only tells the grouping function which
     * CallableDescriptor to compare for an element. Each selector's companion holds one shared
     * instance that is reused.
     */
    internal class DescriptorSelector private constructor() :
        (CallableDescriptor) -> CallableDescriptor {
        override fun invoke(selectMostSpecificInEachOverridableGroup: CallableDescriptor): CallableDescriptor =
            selectMostSpecificInEachOverridableGroup

        companion object {
            val instance = DescriptorSelector()
        }
    }

    private class PropertySelector private constructor() :
        (PropertyDescriptor) -> CallableDescriptor {
        override fun invoke(selectMostSpecificInEachOverridableGroup: PropertyDescriptor): CallableDescriptor =
            selectMostSpecificInEachOverridableGroup

        companion object {
            val instance = PropertySelector()
        }
    }

    private class FunctionSelector private constructor() :
        (FunctionDescriptor) -> CallableDescriptor {
        override fun invoke(selectMostSpecificInEachOverridableGroup: FunctionDescriptor): CallableDescriptor =
            selectMostSpecificInEachOverridableGroup

        companion object {
            val instance = FunctionSelector()
        }
    }
}
