/*
 * Sources the operand argument, upper-cases it, escapes it for markup and answers with it wrapped
 * in a span, but only for the TOUPPER XHTML active type.
 */
package org.teldafen.wink.macro.endpoint;

import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.module.standard.endpoint.StandardAccessorImpl;

public class ToUpperAccessor extends StandardAccessorImpl
{
  public ToUpperAccessor()
  {
    declareThreadSafe();
  }

  @Override
  public void onSource(INKFRequestContext context) throws Exception
  {
    String operand = context.source("arg:operand", String.class);
    // Upper-casing before escaping keeps the entity names lowercase, and "&" is replaced first so
    // later entities aren't re-escaped; "a<b" becomes "A&lt;B".
    operand = operand.toUpperCase().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    
    String mode = context.getThisRequest().getArgumentValue("activeType");
    // Any other active type gets no response.
    if (mode.equals("wikiTemplateEngine/TOUPPER/XHTML"))
    {
      context.createResponseFrom("<span>" + operand + "</span>");
    }
  }
}
