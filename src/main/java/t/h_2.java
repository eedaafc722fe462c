package t;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Holds four final groups of values (b, c, d, e), a map f and an int a; clone() gives each copy
 * its own groups.
 */
public final class h_2 {
    public final ConstraintSet.PropertySet b;
    public final ConstraintSet.Motion c;
    public final ConstraintSet.Layout d;
    public final ConstraintSet.Transform e;
    public HashMap f;
    public int a;

    /**
     * Fills each group with its starting values: most int fields in layout start at -1, several
     * floats at NaN, and horizontalBias and verticalBias at 0.5.
     */
    public h_2() {
        ConstraintSet.PropertySet dimensions = new ConstraintSet.PropertySet();
        dimensions.visibility = 0;
        dimensions.mVisibilityMode = 0;
        dimensions.alpha = 1.0f;
        dimensions.mProgress = Float.NaN;
        this.b = dimensions;

        ConstraintSet.Motion bounds = new ConstraintSet.Motion();
        bounds.mAnimateRelativeTo = -1;
        bounds.mPathMotionArc = -1;
        bounds.mMotionStagger = Float.NaN;
        bounds.mPathRotate = Float.NaN;
        this.c = bounds;

        ConstraintSet.Layout layout = new ConstraintSet.Layout();
        layout.mIsGuideline = false;
        layout.guideBegin = -1;
        layout.guideEnd = -1;
        layout.guidePercent = -1.0f;
        layout.leftToLeft = -1;
        layout.leftToRight = -1;
        layout.rightToLeft = -1;
        layout.rightToRight = -1;
        layout.topToTop = -1;
        layout.topToBottom = -1;
        layout.bottomToTop = -1;
        layout.bottomToBottom = -1;
        layout.baselineToBaseline = -1;
        layout.startToEnd = -1;
        layout.startToStart = -1;
        layout.endToStart = -1;
        layout.endToEnd = -1;
        layout.horizontalBias = 0.5f;
        layout.verticalBias = 0.5f;
        layout.dimensionRatio = null;
        layout.circleConstraint = -1;
        layout.circleRadius = 0;
        layout.circleAngle = 0.0f;
        layout.editorAbsoluteX = -1;
        layout.editorAbsoluteY = -1;
        layout.orientation = -1;
        layout.leftMargin = -1;
        layout.rightMargin = -1;
        layout.topMargin = -1;
        layout.bottomMargin = -1;
        layout.endMargin = -1;
        layout.startMargin = -1;
        layout.goneLeftMargin = -1;
        layout.goneTopMargin = -1;
        layout.goneRightMargin = -1;
        layout.goneBottomMargin = -1;
        layout.goneEndMargin = -1;
        layout.goneStartMargin = -1;
        layout.verticalWeight = -1.0f;
        layout.horizontalWeight = -1.0f;
        layout.horizontalChainStyle = 0;
        layout.verticalChainStyle = 0;
        layout.widthDefault = 0;
        layout.heightDefault = 0;
        layout.widthMax = -1;
        layout.heightMax = -1;
        layout.widthMin = -1;
        layout.heightMin = -1;
        layout.widthPercent = 1.0f;
        layout.heightPercent = 1.0f;
        layout.mBarrierDirection = -1;
        layout.mBarrierMargin = 0;
        layout.mHelperType = -1;
        layout.constrainedWidth = false;
        layout.constrainedHeight = false;
        layout.mBarrierAllowsGoneWidgets = true;
        this.d = layout;

        ConstraintSet.Transform transform = new ConstraintSet.Transform();
        transform.rotation = 0.0f;
        transform.rotationX = 0.0f;
        transform.rotationY = 0.0f;
        transform.scaleX = 1.0f;
        transform.scaleY = 1.0f;
        transform.transformPivotX = Float.NaN;
        transform.transformPivotY = Float.NaN;
        transform.translationX = 0.0f;
        transform.translationY = 0.0f;
        transform.translationZ = 0.0f;
        transform.applyElevation = false;
        transform.elevation = 0.0f;
        this.e = transform;

        // Every instance starts with its own empty map.
        this.f = new HashMap();
    }

    // Copies the stored layout values into the given layout params.
    public final void a(ConstraintLayout.LayoutParams params) {
        // The width* and height* limits go to the matchConstraint* fields. Keep both sides in step
        // when adding a field.
        ConstraintSet.Layout layout = this.d;
        params.leftToLeft = layout.leftToLeft;
        params.leftToRight = layout.leftToRight;
        params.rightToLeft = layout.rightToLeft;
        params.rightToRight = layout.rightToRight;
        params.topToTop = layout.topToTop;
        params.topToBottom = layout.topToBottom;
        params.bottomToTop = layout.bottomToTop;
        params.bottomToBottom = layout.bottomToBottom;
        params.baselineToBaseline = layout.baselineToBaseline;
        params.startToEnd = layout.startToEnd;
        params.startToStart = layout.startToStart;
        params.endToStart = layout.endToStart;
        params.endToEnd = layout.endToEnd;
        params.leftMargin = layout.leftMargin;
        params.rightMargin = layout.rightMargin;
        params.topMargin = layout.topMargin;
        params.bottomMargin = layout.bottomMargin;
        params.goneStartMargin = layout.goneStartMargin;
        params.goneEndMargin = layout.goneEndMargin;
        params.goneTopMargin = layout.goneTopMargin;
        params.goneBottomMargin = layout.goneBottomMargin;
        params.horizontalBias = layout.horizontalBias;
        params.verticalBias = layout.verticalBias;
        params.circleConstraint = layout.circleConstraint;
        params.circleRadius = layout.circleRadius;
        params.circleAngle = layout.circleAngle;
        params.dimensionRatio = layout.dimensionRatio;
        params.editorAbsoluteX = layout.editorAbsoluteX;
        params.editorAbsoluteY = layout.editorAbsoluteY;
        params.verticalWeight = layout.verticalWeight;
        params.horizontalWeight = layout.horizontalWeight;
        params.verticalChainStyle = layout.verticalChainStyle;
        params.horizontalChainStyle = layout.horizontalChainStyle;
        params.constrainedWidth = layout.constrainedWidth;
        params.constrainedHeight = layout.constrainedHeight;
        params.matchConstraintDefaultWidth = layout.widthDefault;
        params.matchConstraintDefaultHeight = layout.heightDefault;
        params.matchConstraintMaxWidth = layout.widthMax;
        params.matchConstraintMaxHeight = layout.heightMax;
        params.matchConstraintMinWidth = layout.widthMin;
        params.matchConstraintMinHeight = layout.heightMin;
        params.matchConstraintPercentWidth = layout.widthPercent;
        params.matchConstraintPercentHeight = layout.heightPercent;
        params.orientation = layout.orientation;
        params.guidePercent = layout.guidePercent;
        params.guideBegin = layout.guideBegin;
        params.guideEnd = layout.guideEnd;
        params.width = layout.mWidth;
        params.height = layout.mHeight;
        // A null mConstraintTag leaves the existing params.constraintTag untouched rather than clearing it.
        String name = layout.mConstraintTag;
        if (name != null) {
            params.constraintTag = name;
        }
        // Both run after the four plain margins are set.
        params.setMarginStart(layout.startMargin);
        params.setMarginEnd(layout.endMargin);
        // Called last so it sees every value assigned above.
        params.validate();
    }

    /**
     * Builds a fresh instance and copies into its groups field by field, since b, c, d and e are
     * final and cannot be reassigned.
     */
    @Override
    public final Object clone() {
        h_2 copy = new h_2();
        ConstraintSet.Layout layout = copy.d;
        ConstraintSet.Layout layout2 = this.d;
        layout.mIsGuideline = layout2.mIsGuideline;
        layout.mWidth = layout2.mWidth;
        layout.mHeight = layout2.mHeight;
        layout.guideBegin = layout2.guideBegin;
        layout.guideEnd = layout2.guideEnd;
        layout.guidePercent = layout2.guidePercent;
        layout.leftToLeft = layout2.leftToLeft;
        layout.leftToRight = layout2.leftToRight;
        layout.rightToLeft = layout2.rightToLeft;
        layout.rightToRight = layout2.rightToRight;
        layout.topToTop = layout2.topToTop;
        layout.topToBottom = layout2.topToBottom;
        layout.bottomToTop = layout2.bottomToTop;
        layout.bottomToBottom = layout2.bottomToBottom;
        layout.baselineToBaseline = layout2.baselineToBaseline;
        layout.startToEnd = layout2.startToEnd;
        layout.startToStart = layout2.startToStart;
        layout.endToStart = layout2.endToStart;
        layout.endToEnd = layout2.endToEnd;
        layout.horizontalBias = layout2.horizontalBias;
        layout.verticalBias = layout2.verticalBias;
        // dimensionRatio and mConstraintTag are assigned directly, so both instances share the same objects.
        layout.dimensionRatio = layout2.dimensionRatio;
        layout.circleConstraint = layout2.circleConstraint;
        layout.circleRadius = layout2.circleRadius;
        layout.circleAngle = layout2.circleAngle;
        layout.editorAbsoluteX = layout2.editorAbsoluteX;
        layout.editorAbsoluteY = layout2.editorAbsoluteY;
        layout.orientation = layout2.orientation;
        layout.leftMargin = layout2.leftMargin;
        layout.rightMargin = layout2.rightMargin;
        layout.topMargin = layout2.topMargin;
        layout.bottomMargin = layout2.bottomMargin;
        layout.endMargin = layout2.endMargin;
        layout.startMargin = layout2.startMargin;
        layout.goneLeftMargin = layout2.goneLeftMargin;
        layout.goneTopMargin = layout2.goneTopMargin;
        layout.goneRightMargin = layout2.goneRightMargin;
        layout.goneBottomMargin = layout2.goneBottomMargin;
        layout.goneEndMargin = layout2.goneEndMargin;
        layout.goneStartMargin = layout2.goneStartMargin;
        layout.verticalWeight = layout2.verticalWeight;
        layout.horizontalWeight = layout2.horizontalWeight;
        layout.horizontalChainStyle = layout2.horizontalChainStyle;
        layout.verticalChainStyle = layout2.verticalChainStyle;
        layout.widthDefault = layout2.widthDefault;
        layout.heightDefault = layout2.heightDefault;
        layout.widthMax = layout2.widthMax;
        layout.heightMax = layout2.heightMax;
        layout.widthMin = layout2.widthMin;
        layout.heightMin = layout2.heightMin;
        layout.widthPercent = layout2.widthPercent;
        layout.heightPercent = layout2.heightPercent;
        layout.mBarrierDirection = layout2.mBarrierDirection;
        layout.mBarrierMargin = layout2.mBarrierMargin;
        layout.mHelperType = layout2.mHelperType;
        layout.mConstraintTag = layout2.mConstraintTag;
        // The array is duplicated so changes to one instance's mReferenceIds never reach the other; null
        // stays null.
        int[] ids = layout2.mReferenceIds;
        if (ids != null) {
            layout.mReferenceIds = Arrays.copyOf(ids, ids.length);
        } else {
            layout.mReferenceIds = null;
        }
        layout.mReferenceIdString = layout2.mReferenceIdString;
        layout.constrainedWidth = layout2.constrainedWidth;
        layout.constrainedHeight = layout2.constrainedHeight;
        layout.mBarrierAllowsGoneWidgets = layout2.mBarrierAllowsGoneWidgets;
        ConstraintSet.Motion bounds = copy.c;
        ConstraintSet.Motion bounds2 = this.c;
        bounds.mAnimateRelativeTo = bounds2.mAnimateRelativeTo;
        bounds.mPathMotionArc = bounds2.mPathMotionArc;
        bounds.mPathRotate = bounds2.mPathRotate;
        bounds.mMotionStagger = bounds2.mMotionStagger;
        ConstraintSet.PropertySet dimensions2 = this.b;
        ConstraintSet.PropertySet dimensions = copy.b;
        dimensions.visibility = dimensions2.visibility;
        dimensions.alpha = dimensions2.alpha;
        dimensions.mProgress = dimensions2.mProgress;
        dimensions.mVisibilityMode = dimensions2.mVisibilityMode;
        ConstraintSet.Transform transform = copy.e;
        ConstraintSet.Transform transform2 = this.e;
        transform.rotation = transform2.rotation;
        transform.rotationX = transform2.rotationX;
        transform.rotationY = transform2.rotationY;
        transform.scaleX = transform2.scaleX;
        transform.scaleY = transform2.scaleY;
        transform.transformPivotX = transform2.transformPivotX;
        transform.transformPivotY = transform2.transformPivotY;
        transform.translationX = transform2.translationX;
        transform.translationY = transform2.translationY;
        transform.translationZ = transform2.translationZ;
        transform.applyElevation = transform2.applyElevation;
        transform.elevation = transform2.elevation;
        // f is not copied; the copy keeps the empty map from its constructor.
        copy.a = this.a;
        return copy;
    }
}
