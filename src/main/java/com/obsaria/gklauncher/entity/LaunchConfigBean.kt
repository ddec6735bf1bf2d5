/*
 * Groups eleven nested model objects: four are read-only, while the seven declared var can be
 * replaced after construction, which changes equality and hashCode.
 */
package com.obsaria.gklauncher.entity

data class LaunchConfigBean(
    val hotelMode: HotelMode,
    val launcherConfig: LauncherConfig,
    var zaojiaoModel: CiPianModel,
    val movieMode: MovieMode,
    val wallpaperModel: WallpaperModel,
    var recreationModel: RecreationModel,
    var daoyingModel: ReflectionModel,
    var standardModel: StandardModel,
    var jiaoYuModel: EducationModel,
    var blockModel: BlockModel,
    var userConfig: UserConfig
)
