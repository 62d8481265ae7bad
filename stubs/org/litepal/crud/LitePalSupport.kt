// Stand-in for the LitePal ORM (not served by any registry here): base class of the stored models.
package org.litepal.crud

abstract class LitePalSupport
