// Stand-in for the citypickerview library (not served by any registry here): the regions it offers.
package com.lljjcoder.style.citypickerview

import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean

/** A few provinces, each with a few cities and districts. */
object CityData {

    val provinces: List<ProvinceBean> = listOf(
        province("北京市", city("北京市", "东城区", "西城区", "朝阳区", "海淀区")),
        province("上海市", city("上海市", "黄浦区", "徐汇区", "静安区", "浦东新区")),
        province(
            "广东省",
            city("广州市", "越秀区", "海珠区", "天河区"),
            city("深圳市", "罗湖区", "福田区", "南山区")
        ),
        province(
            "浙江省",
            city("杭州市", "上城区", "拱墅区", "西湖区"),
            city("宁波市", "海曙区", "江北区", "鄞州区")
        ),
        province(
            "江苏省",
            city("南京市", "玄武区", "秦淮区", "鼓楼区"),
            city("苏州市", "姑苏区", "虎丘区", "吴中区")
        ),
        province(
            "四川省",
            city("成都市", "锦江区", "青羊区", "武侯区"),
            city("绵阳市", "涪城区", "游仙区")
        )
    )

    private fun province(name: String, vararg cities: CityBean) = ProvinceBean(name, cities.toList())

    private fun city(name: String, vararg districts: String) = CityBean(name, districts.map { DistrictBean(it) })
}
