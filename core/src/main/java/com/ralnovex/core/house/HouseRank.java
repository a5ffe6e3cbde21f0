/*
 * Defines the member ranks, each with a display label and a power from 0 to 2; only STEWARD and
 * LORD may invite.
 */
package com.ralnovex.core.house;

public enum HouseRank {
  MEMBER("Member", 0),
  STEWARD("Steward", 1),
  LORD("Lord", 2);

  private final String displayName;
  private final int power;

  HouseRank(String displayName, int power) {
    this.displayName = displayName;
    this.power = power;
  }

  public String displayName() {
    return displayName;
  }

  public int power() {
    return power;
  }

  public boolean canInvite() {
    return this == LORD || this == STEWARD;
  }

  /**
   * Upper-cases the text, so "lord" gives LORD; null, blank or unknown text yields MEMBER.
   */
  public static HouseRank fromName(String value) {
    if (value == null || value.isBlank()) return MEMBER;
    try {
      return HouseRank.valueOf(value.toUpperCase());
    } catch (IllegalArgumentException ignored) {
      return MEMBER;
    }
  }
}
