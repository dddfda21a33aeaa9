package ir.velvotia.tv3;

public final class Manifest {
  public static final class permission {
    /**
     * Permission to receive remote notifications from the Google Play Services.
     */
    public static final String C2D_MESSAGE="ir.velvotia.tv3.permission.C2D_MESSAGE";
  }
}
