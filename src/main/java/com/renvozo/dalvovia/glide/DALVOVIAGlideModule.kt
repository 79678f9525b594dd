package com.renvozo.dalvovia.glide

import com.bumptech.glide.module.AppGlideModule

/**
 * @description Glide 配置类
 */
class DALVOVIAGlideModule : AppGlideModule()
