/*
 * Gson mapping of a JSON values field holding a list of string lists.
 */
package com.dorredor.cstable.model

import com.google.gson.annotations.Expose

class ValueModel {
    @Expose
    var values: ArrayList<ArrayList<String>> = arrayListOf()

}
