/*
 * Evaluates one operator, matched by its string on each execution. Unary forms come first, then
 * short-circuit && and ||, then equality for any operand types, then arithmetic and comparison
 * chosen by operand types. Two Ints use exact arithmetic and report overflow or division by zero,
 * while mixed Int and Float operands are computed as doubles. Two Strings support + and ordering,
 * and any other combination fails with an error naming both operand classes.
 */
package org.zallano.core.ast.expression.binary;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.source.SourceSection;
import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.BaseModule;
import org.zallano.core.runtime.VmException;
import org.zallano.core.util.Nullable;

/**
 * The arithmetic, comparison, equality and Boolean operators; {@code &&} and {@code ||} evaluate
 * their right operand only when needed. A unary operator has no left operand.
 */
public final class BinaryNode extends ExpressionNode {
  private final String operator;
  @Child private @Nullable ExpressionNode leftNode;
  @Child private ExpressionNode rightNode;

  public BinaryNode(SourceSection section, String operator, @Nullable ExpressionNode leftNode, ExpressionNode rightNode) {
    super(section);
    this.operator = operator;
    this.leftNode = leftNode;
    this.rightNode = rightNode;
  }

  @Override
  public Object executeGeneric(VirtualFrame frame) {
    // No left operand means a unary operator: `!` needs a Boolean, and `-` needs an Int or a
    // Float.
    if (leftNode == null) {
      Object operand = rightNode.executeGeneric(frame);
      if (operator.equals("!") && operand instanceof Boolean b) return !b;
      if (operator.equals("-") && operand instanceof Long l) return Math.negateExact(l);
      if (operator.equals("-") && operand instanceof Double d) return -d;
      throw new VmException("Operator `" + operator + "` is not defined for operand type `"
          + BaseModule.classOf(operand) + "`.", sourceSection);
    }
    Object left = leftNode.executeGeneric(frame);
    switch (operator) {
      case "&&":
        // The right operand is evaluated only when the left does not already decide the result
        // (false for &&, true for ||), and both operands must be Booleans.
        return expectBoolean(left, operator, sourceSection)
            && expectBoolean(rightNode.executeGeneric(frame), operator, sourceSection);
      case "||":
        return expectBoolean(left, operator, sourceSection)
            || expectBoolean(rightNode.executeGeneric(frame), operator, sourceSection);
      default:
    }
    Object right = rightNode.executeGeneric(frame);
    switch (operator) {
      // Equality is tested before any type check, so it accepts any pair of values and never fails
      // on mismatched types.
      case "==":
        return equal(left, right);
      case "!=":
        return !equal(left, right);
      default:
    }
    // For two Ints, overflow and division by zero throw ArithmeticException, which is caught
    // below.
    if (left instanceof Long a && right instanceof Long b) {
      try {
        switch (operator) {
          case "+": return Math.addExact(a, b);
          case "-": return Math.subtractExact(a, b);
          case "*": return Math.multiplyExact(a, b);
          // Division truncates toward zero, and % takes the sign of the dividend: 7 / 2 is 3, and
          // -7 % 2 is -1.
          case "/": return a / b;
          case "%": return a % b;
          // Any operator not matched above is treated as a comparison.
          default: return compare(Long.compare(a, b));
        }
      } catch (ArithmeticException e) {
        // A zero divisor is reported as division by zero; any other failure came from an exact
        // operation overflowing, such as Long.MAX_VALUE + 1.
        throw new VmException(b == 0 ? "Division by zero." : "Int overflow.", sourceSection);
      }
    }
    // Mixed Int and Float operands, or two Floats, are computed as doubles: 1 + 2.5 is 3.5. No
    // error is raised here, so 1.0 / 0 gives infinity.
    if ((left instanceof Long || left instanceof Double) && (right instanceof Long || right instanceof Double)) {
      double a = ((Number) left).doubleValue();
      double b = ((Number) right).doubleValue();
      switch (operator) {
        case "+": return a + b;
        case "-": return a - b;
        case "*": return a * b;
        case "/": return a / b;
        case "%": return a % b;
        default: return compare(Double.compare(a, b));
      }
    }
    // Strings concatenate with + and otherwise compare with String.compareTo, which orders by
    // UTF-16 code units. The arithmetic operators fall through to the error.
    if (left instanceof String a && right instanceof String b) {
      if (operator.equals("+")) return a + b;
      if (!"-*/%".contains(operator)) return compare(a.compareTo(b));
    }
    throw new VmException("Operator `" + operator + "` is not defined for operand types `"
        + BaseModule.classOf(left) + "` and `" + BaseModule.classOf(right) + "`.", sourceSection);
  }

  /**
   * Maps a compareTo-style result to the comparison; any operator not listed is treated as >=.
   */
  private Object compare(int result) {
    switch (operator) {
      case "<": return result < 0;
      case "<=": return result <= 0;
      case ">": return result > 0;
      default: return result >= 0;
    }
  }

  private static boolean equal(Object left, Object right) {
    // An Int equals a Float with the same numeric value, so 1 == 1.0 is true. All other pairs use
    // equals, which makes 1 == "1" false.
    if (left instanceof Long a && right instanceof Double b) return a.doubleValue() == b;
    if (left instanceof Double a && right instanceof Long b) return a == b.doubleValue();
    return left.equals(right);
  }

  /** The value as a Boolean, or the error that {@code what} needs one. */
  public static boolean expectBoolean(Object value, String what, @Nullable SourceSection section) {
    if (value instanceof Boolean b) return b;
    throw new VmException("`" + what + "` expects a Boolean but got a value of type `"
        + BaseModule.classOf(value) + "`.", section);
  }
}
