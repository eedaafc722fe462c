/*
 * Mirrors the per-view groups of ConstraintSet for one view id. The constructor fills them with
 * defaults, and callers then edit fields in place. applyTo() pushes the layout group alone into
 * ConstraintLayout.LayoutParams and ends with validate(). clone() builds a new instance from the
 * same defaults and overwrites it field by field, so a field added to the constructor usually
 * needs adding to clone(), and to applyTo() if it is a layout field.
 */
package t;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Holds four final groups of values (propertySet, motion, layout, transform), a map
 * customAttributes and an int viewId; clone() gives each copy its own groups.
 */
public final class Constraint {
    public final ConstraintSet.PropertySet propertySet;
    public final ConstraintSet.Motion motion;
    public final ConstraintSet.Layout layout;
    public final ConstraintSet.Transform transform;
    /**
     * Raw map; unlike the groups it is not final, and each instance starts with its own empty
     * HashMap.
     */
    public HashMap customAttributes;
    /**
     * Left at 0 by the constructor; clone() carries it over.
     */
    public int viewId;

    /**
     * Fills each group with its starting values: most int fields in layout start at -1, several
     * floats at NaN, and horizontalBias and verticalBias at 0.5.
     */
    public Constraint() {
        // Every group is a new object per instance, so two Constraints never share a group.
        ConstraintSet.PropertySet propertySet = new ConstraintSet.PropertySet();
        propertySet.visibility = 0;
        propertySet.mVisibilityMode = 0;
        propertySet.alpha = 1.0f;
        propertySet.mProgress = Float.NaN;
        this.propertySet = propertySet;

        ConstraintSet.Motion motion = new ConstraintSet.Motion();
        motion.mAnimateRelativeTo = -1;
        motion.mPathMotionArc = -1;
        motion.mMotionStagger = Float.NaN;
        motion.mPathRotate = Float.NaN;
        this.motion = motion;

        // mWidth and mHeight are not set here, so they keep whatever ConstraintSet.Layout gives
        // them, yet applyTo() copies them into params.width and params.height.
        ConstraintSet.Layout layout = new ConstraintSet.Layout();
        layout.mIsGuideline = false;
        // guidePercent starts at -1.0 and guideBegin and guideEnd at -1, and applyTo() copies
        // these to every view that never set them.
        layout.guideBegin = -1;
        layout.guideEnd = -1;
        layout.guidePercent = -1.0f;
        // -1 equals ConstraintLayout.LayoutParams.UNSET, so every anchor starts unconnected.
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
        // The biases start at the middle of their 0 to 1 range.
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
        // The percents start at 1.0, unlike the other width and height limits, which start at -1
        // or 0.
        layout.widthPercent = 1.0f;
        layout.heightPercent = 1.0f;
        // mBarrierDirection and mHelperType start at -1 and mBarrierMargin at 0; applyTo() does
        // not read them, only clone() does.
        layout.mBarrierDirection = -1;
        layout.mBarrierMargin = 0;
        layout.mHelperType = -1;
        layout.constrainedWidth = false;
        layout.constrainedHeight = false;
        // mBarrierAllowsGoneWidgets is the only layout flag that starts true.
        layout.mBarrierAllowsGoneWidgets = true;
        this.layout = layout;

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
        this.transform = transform;

        this.customAttributes = new HashMap();
    }

    // Copies the stored layout values into the given layout params.
    public final void applyTo(ConstraintLayout.LayoutParams params) {
        // The width* and height* limits go to the matchConstraint* fields. Keep both sides in step
        // when adding a field.
        params.leftToLeft = layout.leftToLeft;
        // Only layout is read here; propertySet, motion, transform, customAttributes,
        // mReferenceIds and the barrier and helper fields are left out.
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
        // The four plain margins are copied as stored, so a default of -1 reaches params
        // unchanged.
        params.leftMargin = layout.leftMargin;
        params.rightMargin = layout.rightMargin;
        params.topMargin = layout.topMargin;
        params.bottomMargin = layout.bottomMargin;
        // Only the start, end, top and bottom gone margins are copied; goneLeftMargin and
        // goneRightMargin are not read here.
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
        // orientation and the three guide fields are copied for every view, guideline or not;
        // mIsGuideline is not read here.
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
        // validate() is called last so it sees every value assigned above.
        params.validate();
    }

    /**
     * Builds a fresh instance and copies into its groups field by field, since propertySet, motion,
     * layout and transform are final and cannot be reassigned.
     */
    @Override
    public final Object clone() {
        // The copy starts from constructor defaults, so any group field not assigned below keeps
        // its default rather than this instance's value.
        Constraint copy = new Constraint();
        ConstraintSet.Layout layout = copy.layout;
        ConstraintSet.Layout layout2 = this.layout;
        layout.mIsGuideline = layout2.mIsGuideline;
        // mWidth and mHeight are copied although the constructor never sets them.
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
        // mReferenceIdString is assigned directly as well; a String cannot change, so sharing it
        // ties the two instances together in no way.
        layout.mReferenceIdString = layout2.mReferenceIdString;
        layout.constrainedWidth = layout2.constrainedWidth;
        layout.constrainedHeight = layout2.constrainedHeight;
        layout.mBarrierAllowsGoneWidgets = layout2.mBarrierAllowsGoneWidgets;
        ConstraintSet.Motion motion = copy.motion;
        ConstraintSet.Motion motion2 = this.motion;
        // Motion copies the same four fields the constructor sets.
        motion.mAnimateRelativeTo = motion2.mAnimateRelativeTo;
        motion.mPathMotionArc = motion2.mPathMotionArc;
        motion.mPathRotate = motion2.mPathRotate;
        motion.mMotionStagger = motion2.mMotionStagger;
        ConstraintSet.PropertySet propertySet2 = this.propertySet;
        ConstraintSet.PropertySet propertySet = copy.propertySet;
        // The property set copies the same four fields the constructor sets.
        propertySet.visibility = propertySet2.visibility;
        propertySet.alpha = propertySet2.alpha;
        propertySet.mProgress = propertySet2.mProgress;
        propertySet.mVisibilityMode = propertySet2.mVisibilityMode;
        ConstraintSet.Transform transform = copy.transform;
        ConstraintSet.Transform transform2 = this.transform;
        // All twelve transform fields set by the constructor are copied, applyElevation and
        // elevation included.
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
        // customAttributes is not copied; the copy keeps the empty map from its constructor.
        copy.viewId = this.viewId;
        // Returned as Object, so callers cast it back to Constraint.
        return copy;
    }
}
