package lighting.ssl2;

/**
 * Declaration order matters: Preset maps SSLPRESETPRISMTYPE to these values by ordinal.
 */
public enum PrismType
{
  NO_PRISM,
  PRISM_2F,  /// 2 facet
  PRISM_3F,  /// 3 facet
  PRISM_4F,  /// 4 facet
  PRISM_5F,  /// 5 facet
  PRISM_5FC, /// 5 facet
  PRISM_3FC, /// 3 facet
  PRISM_3FL, /// 3 facet
  PRISM_4FC, /// 4 facet
  PRISM_4FL, /// 4 facet
  PRISM_5FCL, /// 5 facet
  PRISM_5FL,  /// 5 facet
  PRISM_6FL,  /// 6 facet
  PRISM_8F;   /// 8 facet
}
