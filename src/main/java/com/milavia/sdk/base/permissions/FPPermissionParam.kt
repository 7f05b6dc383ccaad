/*
 * Carries the permission types to request, their state map and four optional strings across an
 * Intent as a Parcelable. The constructor seeds every given type with state 0.
 * updatePermissionState changes only types already in the map. Equality and hashing use only that
 * map.
 */
package com.`milavia`.sdk.base.permissions

import android.os.Parcel
import android.os.Parcelable

/**
 * 权限申请参数
 *
 */
internal data class FPPermissionParam(val fPermissionTypes: Array<FPermissionType>) : Parcelable {
    /**
     * Insertion-ordered by the given types, so the activity asks in this order. Duplicate types
     * collapse to one key.
     */
    var permissions: MutableMap<FPermissionType, Int>
    var title: String? = null
    var content: String? = null
    var go: String? = null
    var cancel: String? = null
    init {
        permissions = mutableMapOf()
        fPermissionTypes.forEach {
            permissions[it] = 0
        }
    }

    /**
     * Convenience form for a single type.
     */
    constructor(type: FPermissionType) : this(Array(1) { type })

    /**
     * 更新权限状态
     * @param fPermissionType 权限类型
     * @param state 权限状态 0：默认状态，1：允许或已设置 -1：拒绝或未设置
     */
    fun updatePermissionState(fPermissionType: FPermissionType, state: Int = 1) {
        // Types not in the map are ignored, so this method never adds keys.
        if(permissions.containsKey(fPermissionType)) {
            permissions[fPermissionType] = state
        }
    }

    // 仅按权限状态比较
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as FPPermissionParam
        return permissions == other.permissions
    }

    override fun hashCode(): Int {
        return permissions.hashCode()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes a count, then each code/state pair, then the four strings. createFromParcel reads
     * them back in this same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(permissions.size)
        permissions.forEach {
            //key
            dest.writeInt(it.key.code)
            //value
            dest.writeInt(it.value)
        }
        //String
        dest.writeString(title)
        dest.writeString(content)
        dest.writeString(go)
        dest.writeString(cancel)
    }

    companion object CREATOR : Parcelable.Creator<FPPermissionParam> {
        override fun createFromParcel(parcel: Parcel): FPPermissionParam {
            val size = parcel.readInt()
            val permissions = mutableMapOf<FPermissionType, Int>()
            repeat(size) {
                //key
                FPermissionType.getPermissionType(parcel.readInt())?.let {
                    //value
                    permissions[it] = parcel.readInt()
                }
            }
            // The constructor resets every state to 0, and putAll then restores the read states.
            // For example, CAMERA read as 1 ends as 1.
            val fPermissionParam = FPPermissionParam(permissions.keys.toTypedArray()).also { it.permissions.putAll(permissions) }
            //String
            fPermissionParam.title = parcel.readString()
            fPermissionParam.content = parcel.readString()
            fPermissionParam.go = parcel.readString()
            fPermissionParam.cancel = parcel.readString()
            return fPermissionParam
        }

        override fun newArray(size: Int): Array<FPPermissionParam?> {
            return arrayOfNulls(size)
        }
    }
}
