package cn.callalin.android.sdk.priv.item.dialog

import component.AdComponentParam

/**
 * 红包图片弹窗组件。
 */
class EnvelopeImageDialogDisplayComponent(val param: AdComponentParam)
