/*
 * Pairs a ResolveInfo with a mutable float weight for ranking inside a ChooserModel. Ordering,
 * equality and hashing use only the weight's bit pattern, so entries for different activities with
 * equal weights compare as equal.
 */
package com.mivorio.dev86290.app251181;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable
{

  final ChooserModel owner;
  public final ResolveInfo resolveInfo;
  public float weight;

  public WeightedResolveInfo(ChooserModel model, ResolveInfo resolveInfo)
  {
    owner = model;
    this.resolveInfo = resolveInfo;
  }

  @Override
  public final int compareTo(Object obj)
  {
    WeightedResolveInfo other = (WeightedResolveInfo)obj;
    // Subtracting bit patterns puts higher weights first for non-negative values: 2.0f against
    // 1.0f gives a negative result, so the 2.0f entry sorts ahead.
    return Float.floatToIntBits(other.weight) - Float.floatToIntBits(weight);
  }

  @Override
  public final boolean equals(Object obj)
  {
    if(this == obj)
      return true;
    if(obj == null)
      return false;
    if(getClass() != obj.getClass())
      return false;
    else
      return Float.floatToIntBits(weight) == Float.floatToIntBits(((WeightedResolveInfo)obj).weight);
  }

  @Override
  public final int hashCode()
  {
    return Float.floatToIntBits(weight) + 31;
  }

  @Override
  public final String toString()
  {
    StringBuilder builder;
    builder = new StringBuilder();
    builder.append("[");
    builder.append("resolveInfo:").append(resolveInfo.toString());
    // BigDecimal prints the float's exact binary value, so 0.1f shows as
    // 0.100000001490116119384765625.
    builder.append("; weight:").append(new BigDecimal(weight));
    builder.append("]");
    return builder.toString();
  }

}
