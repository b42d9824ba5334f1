/*
 * A vertical list of collapsible sections, each built as a header view over a child view. The
 * layouts come from the ids passed to setRenderer and are filled in through the Renderer
 * callbacks. setRenderer must be called before addSection, because a section added without a
 * renderer is stored but gets no view. Tapping a header flips the section's expanded flag, shows
 * or hides its child view and reports the new state through updateState. expand and collapse rely
 * on child view i of this layout belonging to section i.
 */
package com.welrovan.smart.android.beta.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ExpandableLayout extends LinearLayout {
    private Renderer renderer;
    private List<Section> sections;
    private LayoutInflater layoutInflater;
    private int parentLayout;
    private int childLayout;

    public ExpandableLayout(Context context) {
        super(context);
        init(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ExpandableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ExpandableLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        sections = new ArrayList<>();
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the layouts and renderer; sections added earlier are not rendered again.
     */
    public void setRenderer(int parentLayout,int childLayout, Renderer renderer) {
        this.parentLayout = parentLayout;
        this.childLayout = childLayout;
        this.renderer = renderer;
    }

    public void addSection(Section section) {
        sections.add(section);

        notifySectionAdded(section);
    }

    public List<Section> getSections() {
        return sections;
    }

    /**
     * Called right after the section is appended, so sections.size()-1 is the new section's index,
     * passed to the renderer as its position. With two sections already present, the third gets
     * position 2.
     */
    private <P, C> void notifySectionAdded(final Section<P, C> section) {
        if (renderer == null)
            return;

        final LinearLayout sectionView = new LinearLayout(getContext());
        LayoutParams sectionLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        sectionView.setLayoutParams(sectionLayoutParams);
        sectionView.setOrientation(LinearLayout.VERTICAL);

        // add parent to section
        final P parent = section.parent;
        // Inflated with no parent, so the layout's root layout_ attributes are not applied; the
        // parent LinearLayout's defaults are used instead.
        final View parentView = layoutInflater.inflate(parentLayout, null);

        parentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current expanded flag decides the direction: an expanded section collapses
                // and a collapsed one expands.
                if (section.expanded) {
                    collapse(section.parent);
                } else {
                    expand(section.parent);
                }
                v.invalidate();
            }
        });
        renderer.renderParent(parentView, parent, section.expanded, sections.size()-1);
        sectionView.addView(parentView);

        // add children to section
        final C children = section.children;
        final View childrenView = layoutInflater.inflate(childLayout, null);
        renderer.renderChild(childrenView, children, sections.size()-1);
        // The child view starts hidden unless the section was added with expanded already true.
        int visibility = section.expanded ? VISIBLE : GONE;
        childrenView.setVisibility(visibility);
        sectionView.addView(childrenView);

        // add section to linearlayout
        this.addView(sectionView);
    }

    /**
     * Finds the first section whose parent equals the given one, so with equal parents only the
     * first is toggled. In the section view, child 0 is the header and child 1 the children view.
     */
    private <P> void expand(P parent) {
        for (int i=0; i<sections.size(); i++) {
            if (parent.equals(sections.get(i).parent)) {
                ViewGroup sectionView = (ViewGroup)this.getChildAt(i);

                sectionView.getChildAt(1).setVisibility(VISIBLE);
                sections.get(i).expanded = true;
                renderer.updateState(i, true, sectionView.getChildAt(0));
                break;
            }
        }
    }

    /**
     * Mirror of expand: the flag is cleared, the children view is set GONE and the header is
     * passed to updateState with false.
     */
    private <P> void collapse(P parent) {
        for (int i=0; i<sections.size(); i++) {
            if (parent.equals(sections.get(i).parent)) {
                ViewGroup sectionView = (ViewGroup)this.getChildAt(i);

                sections.get(i).expanded = false;
                sectionView.getChildAt(1).setVisibility(GONE);
                renderer.updateState(i, false, sectionView.getChildAt(0));
                break;
            }
        }
    }

    /**
     * A plain holder with public mutable fields. expanded starts false, and the layout updates it
     * when a header is tapped.
     */
    public static class Section<P, C> {
        public P parent;
        public C children;

        public boolean expanded = false;
    }

    /**
     * renderParent and renderChild fill the newly inflated views once per section; updateState is
     * called with the header view after every toggle.
     */
    public interface Renderer<P, C> {
        void renderParent(View view, P model, boolean isExpanded, int parentPosition);
        void renderChild(View view, C model, int parentPosition);
        void updateState(int parentPosition, boolean isExpanded, View updatedView);
    }
}
