/*
 * Pairs an item type with an optional, mutable search result for multi-type list adapters.
 */
package com.valdevik.kcsz.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class SearchBean(override val itemType: Int, var bean: SearchResultBean.Data? = null)
    :MultiItemEntity
