/*
 * Binds the views of the alert layout to typed fields, so callers reach them without repeated
 * lookups. Either inflate overload inflates the layout and hands its root to bind. bind looks up
 * six child views by ID in a fixed order and builds the binding only when all of them are present.
 * If one is absent, bind throws a NullPointerException naming the first missing ID, so a returned
 * binding never holds a null view field.
 */
package dev.brivivia.peekalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dev.brivivia.peekalert.R;

public final class LayoutAlertBinding implements ViewBinding {
    public final TextView actionText;
    public final CardView cardAction;
    public final CardView cardBackground;
    public final TextView content;
    public final ImageView icon;
    private final ConstraintLayout rootView;
    public final TextView title;

    private LayoutAlertBinding(ConstraintLayout rootView, TextView actionText, CardView cardAction, CardView cardBackground, TextView content, ImageView icon, TextView title) {
        this.rootView = rootView;
        this.actionText = actionText;
        this.cardAction = cardAction;
        this.cardBackground = cardBackground;
        this.content = content;
        this.icon = icon;
        this.title = title;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * With no parent, the inflater cannot apply the root's layout parameters from XML until the
     * view is added somewhere.
     */
    public static LayoutAlertBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LayoutAlertBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false makes inflate return the layout's own root rather than the parent, while a
        // non-null parent still supplies layout parameters; the root is then added by hand when
        // requested.
        View root = inflater.inflate(R.layout.layout_alert, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LayoutAlertBinding bind(View rootView) {
        // id holds the first view that could not be found
        int id = R.id.action_text;
        TextView actionText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (actionText != null) {
            id = R.id.card_action;
            CardView cardAction = (CardView) ViewBindings.findChildViewById(rootView, id);
            if (cardAction != null) {
                id = R.id.card_background;
                CardView cardBackground = (CardView) ViewBindings.findChildViewById(rootView, id);
                if (cardBackground != null) {
                    id = R.id.content;
                    TextView content = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (content != null) {
                        id = R.id.icon;
                        ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
                        if (icon != null) {
                            id = R.id.title;
                            TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (title != null) {
                                // The cast requires the layout's root to be a ConstraintLayout;
                                // any other root type throws ClassCastException here.
                                return new LayoutAlertBinding((ConstraintLayout) rootView, actionText, cardAction, cardBackground, content, icon, title);
                            }
                        }
                    }
                }
            }
        }
        // Turns the integer ID into its resource name so the message is readable; a missing icon
        // view, for example, reports the name for R.id.icon.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
