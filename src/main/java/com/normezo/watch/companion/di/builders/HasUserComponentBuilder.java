/*
 * Lets an implementer hand out a builder for the user component.
 */
package com.normezo.watch.companion.di.builders;

import com.normezo.watch.companion.di.component.UserComponent;

public interface HasUserComponentBuilder {
    UserComponent.Builder userComponentBuilder();
}
