package com.sybelix.kldao.utils.view

class ViewHeight(//控件高度
        var height: Int //控件高度
)
