package com.valdevik.kcsz.bean

import com.chad.library.adapter.base.entity.SectionEntity

/**
 * A grid entry: a header (its text and the id of what it heads), or an entity under a header.
 */
class XSectionBean<T>(override val isHeader: Boolean, val header: String, val headerId: String) : SectionEntity {
    var entity: T? = null

    constructor(isHeader: Boolean, header: String, headerId: Int) : this(isHeader, header, headerId.toString())

    constructor(entity: T, header: String, headerId: String) : this(false, header, headerId) {
        this.entity = entity
    }
}
