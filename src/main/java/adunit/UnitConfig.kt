package adunit

/**
 * The ad unit's settings.
 */
class UnitConfig(val unitId: String)
