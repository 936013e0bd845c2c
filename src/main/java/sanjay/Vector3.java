/*
 * Three-component vector of doubles with addition, scaling, subtraction, dot and cross products,
 * length and unit vector. Every operation that returns a vector builds a new one, through clone or
 * the constructor, and leaves the receiver and the argument unchanged.
 */
package sanjay;

public class Vector3 implements Cloneable {
  
  public Vector3() {  }
  public  Object clone()
  {
    Vector3 v = null;
    try {
      // Cloneable is implemented, so super.clone does not throw here.
      v= (Vector3) super.clone();
    }catch(CloneNotSupportedException e) {}
   
    // A fresh array keeps the copy from sharing storage with the receiver.
    v.a = new double[3];
    for (int i = 0; i < 3; i++)
      v.a[i]=a[i];
    return v;
  }
  
  double a[] = new double[3];

  public Vector3(double x, double y, double z) {
    a[0] = x;
    a[1] = y;
    a[2] = z;
  }
  
  public Vector3 add(Vector3 other) {
    Vector3 v3 = (Vector3) this.clone();
    for (int i = 0; i < 3; i++)
      v3.a[i] += other.a[i];
    return v3;
  }
  
  public Vector3 scalarMultiply(double d) {
    Vector3 v3 = (Vector3) this.clone();
    for (int i = 0; i < 3; i++)
      v3.a[i] *= d;
    return v3;
  }
  
  public Vector3 subtract(Vector3 v) {
    return add(v.scalarMultiply(-1));
  }
  
  public double dot(Vector3 v) {
    double r=0.0;
    for (int i = 0; i < 3; i++)
      r += a[i] * v.a[i];
    return r;
  }
  
  
  
  public double magnitude() {
    return Math.sqrt(a[0] * a[0] + a[1] * a[1] + a[2] * a[2]);
  }
  
  public Vector3 unit() {
    // For the zero vector 1.0 / 0 is infinity, and every component becomes NaN.
    return scalarMultiply(1.0 / magnitude());
  }
  
  /**
   * Example: (0, 0, 1) × (1, 0, 0) = (0, 1, 0).
   */
  public Vector3 cross(Vector3 v) {
    return new Vector3(a[1] * v.a[2] - a[2] * v.a[1],
                       -a[0] * v.a[2] + a[2] * v.a[0],
                       a[0] * v.a[1] - a[1] * v.a[0]);
  }
  public static final Vector3 zvector = new Vector3(0, 0, 1);
  public static final Vector3 origin = new Vector3(0, 0, 0);
  public static final Vector3 downvector = new Vector3(0, -1, 0);
}
